package com.amazon.tv.csapp.rest.methods;

public class CallStatusMethod extends CallInfoMethod {

    public CallStatusMethod(final String c2cId, final String callContextId) {
        // The path ends with the call context id, and c2cId stays a query parameter.
        super("rest/click2call/getCallStatus/" + callContextId, c2cId);
    }
}
