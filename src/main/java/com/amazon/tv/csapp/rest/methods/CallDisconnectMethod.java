/*
 * Builds a call disconnect GET request whose path is the disconnect path followed by the call
 * context id.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.rest.RestUtils;

public class CallDisconnectMethod extends CallInfoMethod {

    public CallDisconnectMethod(final String c2cId, final String callContextId) {
        super(RestUtils.CALL_DISCONNECT_PATH + callContextId, c2cId);
    }
}
