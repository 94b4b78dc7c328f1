/*
 * Base GET request for the call endpoints that yields a CallInfo: it keeps a query parameter map
 * seeded with the c2c id, lets subclasses add entries, and hands that map out through
 * getQueryParams.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.model.CallInfo;
import com.amazon.tv.csapp.rest.AbstractGetRestMethod;
import com.amazon.tv.csapp.rest.RestUtils;

import java.util.HashMap;
import java.util.Map;

public class CallInfoMethod extends AbstractGetRestMethod<CallInfo> {

    private final Map<String, String> queryParams = new HashMap<>();

    public CallInfoMethod(final String requestPath, final String c2cId) {
        super(requestPath, CallInfo.class);
        queryParams.put(RestUtils.QUERY_PARAM_C2CID, c2cId);
    }

    /**
     * HashMap put, so a repeated key replaces the earlier value, including the c2c id set in the
     * constructor.
     */
    protected void addQueryParams(final String key, final String value) {
        queryParams.put(key, value);
    }

    @Override
    protected CallInfo handleResponse(final BaseModel obj) {
        CallInfo callInfoObj = (CallInfo) obj;
        // A null and an invalid CallInfo both come back as null, so callers see either a valid
        // object or null.
        if ((callInfoObj == null) || !callInfoObj.isValid()) {
            callInfoObj = null;
        }
        return callInfoObj;
    }

    @Override
    protected Map<String, String> getQueryParams() {
        return queryParams;
    }
}
