/*
 * Drives one click-to-call session for a CallStatusDialogFragment. initiateCall posts the call
 * request, and each response comes back through onAsyncTaskCompleted into updateCallResult. That
 * method stores the latest CallInfo, turns its status code into a message on the dialog and asks
 * the dialog to schedule the next status poll. getCallStatus and disconnectCall read the c2cId and
 * call context id from that stored CallInfo, so they do nothing before a response has arrived. A
 * DISCONNECTED status ends the session through the dialog's handleCancel.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.model.CallInfo;
import com.amazon.tv.csapp.rest.RestAsyncTask;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class CallProcessor implements RestAsyncTask.OnAsyncTaskCompleted {
	
	/**
	 * Milliseconds between status polls, used until a response gives its own positive delay.
	 */
	private static final int DEFAULT_POLL_DELAY = 3000;
	
	private final static String STATUS_DIALING = "DIALING";
	private final static String STATUS_CONNECTED = "CONNECTED";
	private final static String STATUS_DISCONNECTED = "DISCONNECTED";
	private final static String STATUS_INVALID = "INVALID";
	private final static String STATUS_INITIATED = "INITIATED";
	
	private final CallStatusDialogFragment dialog;
	private CallInfo callInfo;
	/**
	 * Maps each status code to its string resource id; codes other than these five have no entry.
	 */
	private final Map<String, Integer> callStatusStringMap = new HashMap<String, Integer>();
	private int pollDelay = DEFAULT_POLL_DELAY;
	
	public CallProcessor(CallStatusDialogFragment dialog) {
		this.dialog = dialog;
		
		callStatusStringMap.put(STATUS_DIALING, R.string.call_dialing);
		callStatusStringMap.put(STATUS_CONNECTED, R.string.call_connected);
		callStatusStringMap.put(STATUS_DISCONNECTED, R.string.call_disconnected);
		callStatusStringMap.put(STATUS_INITIATED, R.string.call_initiating);
		callStatusStringMap.put(STATUS_INVALID, R.string.call_invalid);
	}
	
	public void initiateCall(String c2cId, String phoneNum) {
		// Each request runs on the shared thread pool executor, so it never waits behind another
		// request. Arguments are c2cId, then the phone number.
		CallInfoAsyncTask
	        .newInstance(RestUtils.CALL_INITIATE_CONTENT_URI, this)
	        .executeOnExecutor(
	                AsyncTask.THREAD_POOL_EXECUTOR, 
	                c2cId, phoneNum);
	}
	
	public void disconnectCall() {
		// Needs both a stored response and its call context id; this request has no listener, so
		// its result is not delivered back here.
		if(callInfo!=null && callInfo.getCallContextId()!=null) {       
            CallInfoAsyncTask
            .newInstance(RestUtils.CALL_DISCONNECT_CONTENT_URI)
            .executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    callInfo.getC2cId(), 
                    callInfo.getCallContextId());
        }		
	}
	
	public void getCallStatus() {
		// Only the stored response is checked; its call context id is sent as it is.
		if(callInfo!=null)
		CallInfoAsyncTask
        .newInstance(RestUtils.CALL_STATUS_CONTENT_URI, this)
        .executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                callInfo.getC2cId(), callInfo.getCallContextId());
	}

	 /*
     * Handles the result of a call request and updates the status dialog accordingly
     */
    public synchronized void updateCallResult(Uri uri, CallInfo callInfo) {
        
        if(callInfo!=null) {
            
            // The latest response replaces the stored one, so later status and disconnect requests
            // use its ids.
            this.callInfo = callInfo;
                
            String newStatCode = callInfo.getCallStatusCode();
            
            // DISCONNECTED is handled first whatever the context id: the message is shown, then
            // handleCancel stops polling and closes the dialog.
            if(newStatCode.compareTo(CallProcessor.STATUS_DISCONNECTED)==0) {
                dialog.updateCallInfo(callStatusStringMap.get(newStatCode));
                dialog.handleCancel();
            }    
            else if(callInfo.getCallContextId()!=null) {
                 
                // For example, a response with delay 5000 sets pollDelay to 5000 for this and
                // later polls; 0 or a negative value keeps the previous delay.
                if(callInfo.getCallPollDelay() > 0) {
                    // update poll delay if provided by response
                    pollDelay = callInfo.getCallPollDelay();
                }
                
                // schedule next poll
                dialog.scheduleGetStatusTask(pollDelay);
                    
                // An INVALID status with a context id keeps polling but leaves the current message
                // in place.
                if(newStatCode.compareTo(STATUS_INVALID)!=0) {
                    // update call message info
                    dialog.updateCallInfo(callStatusStringMap.get(newStatCode));
                }
            }
            else if(newStatCode.compareTo(STATUS_INVALID)==0) {
                // Without a context id no poll is scheduled, so polling stops here; other codes in
                // this case change no message.
                dialog.updateCallInfo(callStatusStringMap.get(newStatCode));
            }
            
            // Re-enables the buttons that the dialog disabled in onShow, for any non-null
            // response.
            dialog.setEnabled(true);
            
        }
        else { // callInfo is null
            // URIs are compared with ==, so a branch matches only when the callback returns the
            // very RestUtils constant passed to the task.
            if(uri == RestUtils.CALL_INITIATE_CONTENT_URI) {                
                Logger.e(this, "Failed to initiate call");
                // After a failed initiate, the invalid message is shown and OK is enabled so the
                // user can leave.
                dialog.updateCallInfo(callStatusStringMap.get(STATUS_INVALID));
                dialog.setEnabled(true);
            }
            else if (uri == RestUtils.CALL_STATUS_CONTENT_URI) {
                 // only log the failure
                Logger.w(this, "Failed to getCallStatus");
            }
            else if (uri == RestUtils.CALL_DISCONNECT_CONTENT_URI) {
                // A failed disconnect still closes the dialog through handleCancel.
                Logger.w(this, "Failed to Disconnect call");
                dialog.handleCancel();
            }
        }
    }

	@Override
	public void onAsyncTaskCompleted(Uri uri, BaseModel info) {
		// The callback's model is cast to CallInfo; a null model goes to the failure branches.
		updateCallResult(uri, (CallInfo)info);
	}
}
