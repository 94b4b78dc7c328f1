/*
 * Maps a content URI to a new RestMethod instance that performs the matching REST call. A lazily
 * created singleton holds a UriMatcher filled once with the seven RestUtils paths under
 * VideosContract.AUTHORITY, each tied to an int code; getRestMethod matches the URI, switches on
 * the code and constructs the method, handing two params to the click-to-call methods. Callers
 * then run execute on the returned object, which may be null.
 */
package com.amazon.tv.csapp.rest;

import android.content.UriMatcher;
import android.net.Uri;

import com.amazon.tv.csapp.provider.VideosContract;
import com.amazon.tv.csapp.rest.methods.CallDisconnectMethod;
import com.amazon.tv.csapp.rest.methods.CallInitiateMethod;
import com.amazon.tv.csapp.rest.methods.CallStatusMethod;
import com.amazon.tv.csapp.rest.methods.GetAccountInfoMethod;
import com.amazon.tv.csapp.rest.methods.GetFaqsMethod;
import com.amazon.tv.csapp.rest.methods.GetIssuesMethod;
import com.amazon.tv.csapp.rest.methods.GetVideosMethod;

import java.util.List;
import java.util.Map;

/**
 * Factory used to retrieve {@link com.amazon.tv.csapp.rest.RestMethod} instances based upon the
 * provided {@link android.net.Uri} path extension.
 */
public class RestMethodFactory {

    public enum Method {
        GET, POST, PUT ,DELETE
    }

    /**
     * Match codes returned by the UriMatcher; they must stay distinct and differ from
     * UriMatcher.NO_MATCH (-1), or a URI would select the wrong method or fall to the null
     * default.
     */
    public static final int GET_ACCOUNT_PATH = 1;
    public static final int GET_VIDEOS_PATH = 2;
    public static final int GET_FAQS_PATH =3 ;
    public static final int GET_ISSUES_PATH = 4;
    public static final int CALL_INITIATE_PATH = 5;
    public static final int CALL_DISCONNECT_PATH = 6;
    public static final int CALL_STATUS_PATH = 7;

    private static RestMethodFactory instance;
    /**
     * instance is only created while holding lock, so concurrent first calls build one factory.
     */
    private static Object lock = new Object();

    private final UriMatcher uriMatcher;

    /**
     * The matcher compares authority and path segments, so a URI selects a method only when it
     * equals one of these registered pairs.
     */
    private RestMethodFactory() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.GET_ACCOUNT_PATH, GET_ACCOUNT_PATH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.GET_VIDEOS_PATH, GET_VIDEOS_PATH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.GET_FAQS_PATH, GET_FAQS_PATH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.GET_ISSUES_PATH, GET_ISSUES_PATH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.CALL_INITIATE_PATH, CALL_INITIATE_PATH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.CALL_DISCONNECT_PATH, CALL_DISCONNECT_PATH);
        uriMatcher.addURI(VideosContract.AUTHORITY, RestUtils.CALL_STATUS_PATH, CALL_STATUS_PATH);
    }

    public static RestMethodFactory getInstance() {

        synchronized (lock) {
            if (instance == null) {
                instance = new RestMethodFactory();
            }
        }

        return instance;
    }

    /**
     * Passes null params, so this overload returns null for the three click-to-call URIs and a new
     * method for the other four.
     */
    public RestMethod getRestMethod(final Uri contentUri, final Method method, final Map<String, List<String>> headers , final byte[] body) {
        return getRestMethod(contentUri, method, headers, body, null);
    }

    /**
     * Selection depends only on the URI; method, headers and body are ignored. An unmatched URI
     * gives null. The click-to-call paths need params: null params, or fewer than two entries,
     * gives null.
     */
    public RestMethod getRestMethod(final Uri contentUri, final Method method, final Map<String, List<String>> headers , final byte[] body, String[] params) {
        RestMethod result;
        // Example: FAQS_CONTENT_URI matches code 3 and yields a new GetFaqsMethod; a URI with
        // another authority matches nothing and goes to default.
        switch (uriMatcher.match(contentUri)) {
            case GET_ACCOUNT_PATH:
                result = new GetAccountInfoMethod();
                break;
            case GET_VIDEOS_PATH:
                result = new GetVideosMethod();
                break;
            case GET_FAQS_PATH:
                result = new GetFaqsMethod();
                break;
            case GET_ISSUES_PATH:
                result = new GetIssuesMethod();
                break;
            case CALL_INITIATE_PATH:
                // params[0] and params[1] go to the constructor in that order; further entries are
                // ignored.
                if (params != null && params.length > 1) {
                    result = new CallInitiateMethod(params[0] , params[1]);
                } else {
                    result =null;
                }
                break;
            case CALL_DISCONNECT_PATH:
                if (params != null && params.length > 1) {
                    result = new CallDisconnectMethod(params[0] , params[1]);
                } else {
                    result =null;
                }
                break;
            case CALL_STATUS_PATH:
                if (params != null && params.length > 1) {
                    result = new CallStatusMethod(params[0] , params[1]);
                } else {
                    result =null;
                }
                break;
            default:
                result = null;
        }

        // Each call builds a fresh object, so method instances are not shared between callers.
        return result;
    }
}
