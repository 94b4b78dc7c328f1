package com.amazon.tv.csapp.model;

/**
 * Base of every object the REST layer reads from the server's JSON (see JsonHelper).
 */
public abstract class BaseModel {

    /**
     * @return true when the object holds what its screens need
     */
    public abstract boolean isValid();
}
