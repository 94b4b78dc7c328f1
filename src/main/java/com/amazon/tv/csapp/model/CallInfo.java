/*
 * Holds one call's state as read from the server's JSON; isValid needs only the status code, so a
 * response without ids or poll delay still counts as valid.
 */
package com.amazon.tv.csapp.model;

/**
 * A call's state: JSON {"c2cId", "callContextId", "callStatusCode" (INITIATED, DIALING, CONNECTED,
 * DISCONNECTED or INVALID), "callPollDelay" (ms until the next status poll)}.
 */
public class CallInfo extends BaseModel {

    private String c2cId;
    private String callContextId;
    private String callStatusCode;
    /**
     * Holds 0 when it is never set.
     */
    private int callPollDelay;

    public String getC2cId() {
        return c2cId;
    }

    public void setC2cId(String c2cId) {
        this.c2cId = c2cId;
    }

    public String getCallContextId() {
        return callContextId;
    }

    public void setCallContextId(String callContextId) {
        this.callContextId = callContextId;
    }

    public String getCallStatusCode() {
        return callStatusCode;
    }

    public void setCallStatusCode(String callStatusCode) {
        this.callStatusCode = callStatusCode;
    }

    public int getCallPollDelay() {
        return callPollDelay;
    }

    public void setCallPollDelay(int callPollDelay) {
        this.callPollDelay = callPollDelay;
    }

    @Override
    public boolean isValid() {
        // An object with c2cId and callContextId but no status code is invalid.
        return callStatusCode != null;
    }
}
