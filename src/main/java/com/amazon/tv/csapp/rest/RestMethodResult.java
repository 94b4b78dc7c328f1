/*
 * Holds a status code, a status message and a model, all set once in the constructor and only read
 * afterwards through getters.
 */
package com.amazon.tv.csapp.rest;

import com.amazon.tv.csapp.model.BaseModel;

public class RestMethodResult<T extends BaseModel> {

    /**
     * The 0 initializer is always overwritten by the constructor.
     */
    private int statusCode = 0;
    private String statusMsg;
    private T model;

    public RestMethodResult(int statusCode, String statusMsg, T model) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
        this.model = model;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public T getModel() {
        return model;
    }
}
