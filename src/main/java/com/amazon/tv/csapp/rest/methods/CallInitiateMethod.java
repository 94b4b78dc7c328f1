package com.amazon.tv.csapp.rest.methods;

public class CallInitiateMethod extends CallInfoMethod {

    public CallInitiateMethod(final String c2cId, final String phoneNum) {
        super("rest/click2call/initiateCall", c2cId);
        // The request sends both c2cId and phone as query parameters on a fixed path.
        addQueryParams("phone", phoneNum);
    }
}
