/*
 * Builds a call status request whose path is the status path followed by the call context id.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.rest.RestUtils;

public class CallStatusMethod extends CallInfoMethod {

    public CallStatusMethod(final String c2cId, final String callContextId) {
        super(RestUtils.CALL_STATUS_PATH + callContextId, c2cId);
    }
}
