/*
 * Base for GET-style REST methods: a subclass supplies its POJO class and a request path, and may
 * override getHeaders and getQueryParams, which default to null, to shape the Request that
 * AbstractRestMethod.execute sends.
 */
package com.amazon.tv.csapp.rest;

import com.amazon.tv.csapp.model.BaseModel;

import java.util.Map;

public abstract class AbstractGetRestMethod<T extends BaseModel> extends AbstractRestMethod<T> {

    protected String requestPath;
    private final Class<?> clazz;

    /**
     * requestPath stays null here until the subclass assigns the protected field.
     */
    public AbstractGetRestMethod(final Class<?> pojoClazz) {
        clazz = pojoClazz;
    }

    public AbstractGetRestMethod(final String reqPath, final Class<?> pojoClazz) {
        this.requestPath = reqPath;
        this.clazz = pojoClazz;
    }

    @Override
    protected Class<?> getPOJOClass() {
        return clazz;
    }

    @Override
    protected Request buildRequest() {
        return new Request(requestPath, getHeaders(), getQueryParams(), null);
    }

    protected Map<String, String> getHeaders() {
        return null;
    }

    protected Map<String, String> getQueryParams() {
        return null;
    }
}
