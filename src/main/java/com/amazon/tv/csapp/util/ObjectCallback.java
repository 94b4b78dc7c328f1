package com.amazon.tv.csapp.util;

/**
 * Interface to allow Async retrieval of values. Similar to an event but with only
 * one subscriber, the one who initiated the request.
 */
public interface ObjectCallback<T> {

    /**
     * Method returning asynchronously a value to the callback.
     *
     * @param val - The value to be returned to the callback. The type of
     *              the object is defined by the arguments for the interface.
     */
    void onCallback(T val);
}
