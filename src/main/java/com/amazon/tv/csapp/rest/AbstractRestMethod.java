/*
 * Runs one REST call as a fixed sequence: the subclass builds a Request, a new RestClient sends
 * it, and on HTTP 200 the body is parsed into the subclass's POJO class and passed to
 * handleResponse, whose return value becomes the result. Non-200 and null responses also call
 * handleResponse with null, so the subclass is told about failures too.
 */
package com.amazon.tv.csapp.rest;

import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.util.Logger;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.net.HttpURLConnection;

public abstract class AbstractRestMethod<T extends BaseModel> implements RestMethod<T> {


    @Override
    public T execute() {

        final Request request = buildRequest();
        Response response = doRequest(request);

        if (response!=null) {
            if (HttpURLConnection.HTTP_OK == response.status) {
                return buildResult(response);
             } else {
                Logger.e(AbstractRestMethod.class, "Invalid HTTP response status : " + response.status);
            }
        } else {
            Logger.e(AbstractRestMethod.class, "HTTP response obj was null");
        }

        // Failure is still reported to the subclass, but the caller always gets null
        handleResponse(null);
        return null;
    }

    protected T buildResult(final Response response) {
        T result;

        try {
            final JavaType type = TypeFactory.defaultInstance().uncheckedSimpleType(getPOJOClass());
            // A 200 with a null body parses to null, so handleResponse(null) decides the result
            // here rather than execute returning null directly.
            T json = JsonHelper.processJson(response.body, type);
            result = handleResponse(json);
        } catch(Exception e) {
            // Any exception lands here, including one thrown by handleResponse itself, and the
            // subclass is then called a second time with null.
            Logger.e(AbstractRestMethod.class, "Failed to parse Json Response");
            result = handleResponse(null);
        }

        return result;
    }

    protected boolean requiresAuthorization() {
        return true;
    }

    protected abstract Class<?> getPOJOClass();

    protected abstract T handleResponse(BaseModel result);

    protected abstract Request buildRequest();

    private Response doRequest(final Request request) {
        final RestClient client = new RestClient();
        return client.execute(request);
    }
}
