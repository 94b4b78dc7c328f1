/*
 * Sends a Request over an ADP-authenticated HttpURLConnection and wraps the outcome in a Response.
 * execute picks the GET or POST path from the request's method; both open the connection and add
 * headers through the same helpers, and the body is read only on HTTP 200. execute returns a
 * Response instead of throwing; failures carry whatever status was reached and no body, and an
 * opened connection is disconnected in finally.
 */
package com.amazon.tv.csapp.rest;

import android.net.Uri;

import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.request.NoCredentialsException;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class RestClient {

    private final static String HEADER_DEVICE_TYPE = "deviceTypeId";
    private final static String HEADER_VERSION = "app-version";
    private static final String HTTP_HEADER_ACCEPT = "Accept";
    private static final String HTTP_MIME_JSON = "application/json";
    /**
     * Connect may take up to 8000 ms and each read up to 6000 ms; a timeout surfaces as an
     * exception caught in execute.
     */
    private static final int HTTP_CONNECTION_TIMEOUT_MS = 8*1000;
    private static final int HTTP_READ_TIMEOUT_MS = 6*1000;


    public static  HttpURLConnection createHttpGetConnection(final Uri uri, final Request request) throws IOException {

        final HttpURLConnection urlConnection = openAuthenticatedConnection(uri);
        appendHeaders(urlConnection, request);

        return urlConnection;
    }

    /**
     * Builds the connection just as the GET variant does; execute then enables output and streams
     * the body.
     */
    public static  HttpURLConnection createHttpPOSTConnection(final Uri uri, final Request request) throws IOException {

        final HttpURLConnection urlConnection = openAuthenticatedConnection(uri);
        appendHeaders(urlConnection, request);

        return urlConnection;
    }

    private static void appendHeaders(final HttpURLConnection urlConnection, final Request request) {
        urlConnection.setRequestProperty(HTTP_HEADER_ACCEPT, HTTP_MIME_JSON);

        urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT_MS);
        urlConnection.setReadTimeout(HTTP_READ_TIMEOUT_MS);


        // addRequestProperty adds values instead of replacing them, so caller headers sit beside
        // Accept, and the device-type and app-version headers appended after them give a second
        // value to any caller header of the same name.
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                final String name = it.next();
                urlConnection.addRequestProperty(name, headers.get(name));
            }
        }

        //append device type
        urlConnection.addRequestProperty(HEADER_DEVICE_TYPE, CSAppSettings.getEncryptedDeviceTypeId());
        //append app version
        urlConnection.addRequestProperty(HEADER_VERSION, CSAppSettings.getAppVersion());
    }

    /**
     * Each call asks CSAppSettings for the authentication factory and creates a new ADP
     * authentication method; the Uri becomes a java.net.URL through its string form, so a
     * malformed URI throws here.
     */
    private static HttpURLConnection openAuthenticatedConnection(final Uri uri) throws IOException {

        final AuthenticationMethodFactory authenticationMethodFactory = CSAppSettings.getInstance().getAmazonAuthenticationFactory();
        final AuthenticationMethod authenticationMethod =
                authenticationMethodFactory.newAuthenticationMethod(AuthenticationType.ADPAuthenticator);
        return AuthenticatedURLConnection.openConnection(new URL(uri.toString()), authenticationMethod);
    }

    public Response execute(final Request request) {
        Response response;
        if (request != null) {
            HttpURLConnection conn = null;
            // -1 means no response code has been read; a Response carries it when the method
            // matches neither case or a failure comes before getResponseCode.
            int status = -1;

            try {
                final Uri uri = request.getRequestUri();
                switch (request.getMethod()) {
                    case GET:
                        conn = createHttpGetConnection(uri, request);
                        conn.setDoOutput(false);
                        status = conn.getResponseCode();
                        break;
                    case POST:
                        conn = createHttpPOSTConnection(uri, request);
                        final byte[] body = request.getBody();
                        conn.setDoOutput(true);
                        // The body goes out with a fixed length of body.length rather than being
                        // buffered, and the output stream is closed before the status is read.
                        conn.setFixedLengthStreamingMode(body.length);
                        conn.getOutputStream().write(body);
                        conn.getOutputStream().close();
                        status  = conn.getResponseCode();
                        break;
                }

                byte[] body = null;
                // Only status 200 reads the body; for example a 404 is logged and yields
                // Response(404, null, null).
                if (HttpURLConnection.HTTP_OK == status) {
                    if (conn != null) {
                        final BufferedInputStream bufIn = new BufferedInputStream(conn.getInputStream());
                        body = readStream(bufIn);
                        if (body != null) {
                            // Log entire Json Response
                            if (CSAppSettings.getInstance().shouldLogJson()) {
                                Logger.d(RestClient.class, "InputStream: " + new String(body));
                            }
                        }
                    } else {
                        Logger.w(RestClient.class, "InputStream: conn object is NULL");
                    }
                    response = new Response(status, null, body);
                } else {
                    Logger.e(RestClient.class, uri + " returned HTTP Response : " + status);
                    response = new Response(status, null, null);
                }

            }  catch (NoCredentialsException e) {
                Logger.e(RestClient.class, "NoCredentialsException: Failed to retrieve SSO createntials");
                response = new Response(status, null, null);
            } catch (Exception e) {
                // If reading the body fails after a 200, status is already 200, so the caller gets
                // a 200 Response with no body, which AbstractRestMethod parses to null.
                Logger.e(RestClient.class, "Exception: Failed to fetch data from server");
                e.printStackTrace();
                response = new Response(status, null, null);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            // A null request never touches the network and is reported as 400.
            response = new Response(HttpURLConnection.HTTP_BAD_REQUEST, null, null);
        }

        return response;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; an empty body gives an empty
     * array, not null.
     */
    private static byte[] readStream(InputStream is) throws IOException {

        byte[] buff = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(buff.length);

        int read = 0;
        while(-1 != (read = is.read(buff))) {
            baos.write(buff, 0, read);
        }

        return baos.toByteArray();
    }
}
