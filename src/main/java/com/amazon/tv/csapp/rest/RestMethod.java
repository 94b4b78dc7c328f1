/*
 * Contract for one REST call returning its parsed model.
 */
package com.amazon.tv.csapp.rest;

import com.amazon.tv.csapp.model.BaseModel;

public interface RestMethod<T extends BaseModel> {

    public T execute();
}
