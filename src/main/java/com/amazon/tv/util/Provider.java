package com.amazon.tv.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Supplies a value on demand and tells its listeners when the value changes.
 *
 * @param <T> type of the value provided
 */
public abstract class Provider<T> {

    public interface OnChangeListener<T> {
        void onChange(T value);
    }

    private final CopyOnWriteArrayList<OnChangeListener<T>> mListeners = new CopyOnWriteArrayList<OnChangeListener<T>>();

    /**
     * Returns the current value.
     */
    public abstract T provideValue();

    public void addOnChangeListener(OnChangeListener<T> listener) {
        mListeners.addIfAbsent(listener);
    }

    /**
     * Tells every listener about the new value.
     */
    public void notifyChange(T value) {
        for (OnChangeListener<T> listener : mListeners) {
            listener.onChange(value);
        }
    }
}
