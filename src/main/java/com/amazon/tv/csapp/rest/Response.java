package com.amazon.tv.csapp.rest;

import java.util.Map;

/**
 * The server's answer as RestClient read it: the HTTP status (-1 when none was read), the
 * headers and the body (null unless the status is 200).
 */
public class Response {

    public final int status;
    public final Map<String, String> headers;
    public final byte[] body;

    public Response(final int status, final Map<String, String> headers, final byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }
}
