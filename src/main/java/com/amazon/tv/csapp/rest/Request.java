package com.amazon.tv.csapp.rest;

import android.net.Uri;

import com.amazon.tv.csapp.util.CSAppSettings;

import java.util.Map;

/**
 * One request to the customer-service server: the method's path (e.g. "rest/getFaqs") and query
 * parameters on the server URL setting (CSAppSettings.getServerUrl()), the extra
 * headers and the body. A request with a body is a POST, one without a GET.
 */
public class Request {

    private final String path;
    private final Map<String, String> headers;
    private final Map<String, String> queryParams;
    private final byte[] body;

    public Request(final String path) {
        this(path, null, null, null);
    }

    public Request(final String path, final Map<String, String> headers, final Map<String, String> queryParams, final byte[] body) {
        this.path = path;
        this.headers = headers;
        this.queryParams = queryParams;
        this.body = body;
    }

    public Uri getRequestUri() {
        // The path is joined to the server URL with a "/" where the URL has none at its end.
        final Uri.Builder builder = Uri.parse(CSAppSettings.getServerUrl()).buildUpon().appendEncodedPath(path);
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    public RestMethodFactory.Method getMethod() {
        return body == null ? RestMethodFactory.Method.GET : RestMethodFactory.Method.POST;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
