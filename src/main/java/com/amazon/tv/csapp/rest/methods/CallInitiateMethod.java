/*
 * Builds a call initiate request on the fixed initiate path, sending the c2c id and phone number
 * as query parameters.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.rest.RestUtils;

public class CallInitiateMethod extends CallInfoMethod {

    public CallInitiateMethod(final String c2cId, final String phoneNum) {
        super(RestUtils.CALL_INITIATE_PATH, c2cId);
        addQueryParams(RestUtils.QUERY_PARAM_PHONE, phoneNum);
    }
}
