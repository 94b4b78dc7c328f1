/*
 * Collects query parameter names and the path strings for the REST calls, and builds from each
 * path a content URI of the form SCHEME + AUTHORITY + "/" + path. RestAsyncTask passes such a URI
 * to RestMethodFactory, which matches it against the same paths to pick the method.
 */
package com.amazon.tv.csapp.rest;

import android.net.Uri;

import com.amazon.tv.csapp.provider.VideosContract;

public class RestUtils {

    public static final String QUERY_PARAM_LOCALE = "locale";
    public static final String QUERY_PARAM_PFM = "pfm";
    public static final String QUERY_PARAM_COR = "cor";
    public static final String QUERY_PARAM_PHONE = "phone";
    public static final String QUERY_PARAM_C2CID = "c2cId";

    /**
     * These paths feed both the content URIs below and RestMethodFactory's matcher, so editing one
     * moves both. The authority is VideosContract.AUTHORITY here and in the factory.
     */
    public static final String GET_ACCOUNT_PATH = "rest/getAccount/";
    public static final String GET_VIDEOS_PATH = "rest/getVideos";
    public static final String GET_FAQS_PATH = "rest/getFaqs";
    public static final String GET_ISSUES_PATH = "rest/click2call/getIssues";
    public static final String CALL_INITIATE_PATH = "rest/click2call/initiateCall";
    public static final String CALL_DISCONNECT_PATH = "rest/click2call/disconnect/";
    public static final String CALL_STATUS_PATH = "rest/click2call/getCallStatus/";

    /**
     * SCHEME is joined straight to AUTHORITY, so it must carry its own separator; for example
     * CALL_STATUS_CONTENT_URI ends with AUTHORITY, a slash and rest/click2call/getCallStatus/,
     * trailing slash included. These URIs are built once when the class loads.
     */
    public static final Uri ACCOUNT_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + GET_ACCOUNT_PATH);
    public static final Uri VIDEO_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + GET_VIDEOS_PATH);
    public static final Uri FAQS_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + GET_FAQS_PATH);
    public static final Uri ISSUES_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + GET_ISSUES_PATH);
    public static final Uri CALL_INITIATE_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + CALL_INITIATE_PATH);
    public static final Uri CALL_DISCONNECT_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + CALL_DISCONNECT_PATH);
    public static final Uri CALL_STATUS_CONTENT_URI = Uri.parse(VideosContract.SCHEME + VideosContract.AUTHORITY + "/" + CALL_STATUS_PATH);

}
