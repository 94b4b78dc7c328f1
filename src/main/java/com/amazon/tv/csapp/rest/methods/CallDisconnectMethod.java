package com.amazon.tv.csapp.rest.methods;

public class CallDisconnectMethod extends CallInfoMethod {

    public CallDisconnectMethod(final String c2cId, final String callContextId) {
        // The call context id becomes the last path segment, and c2cId stays in the query.
        super("rest/click2call/disconnect/" + callContextId, c2cId);
    }
}
