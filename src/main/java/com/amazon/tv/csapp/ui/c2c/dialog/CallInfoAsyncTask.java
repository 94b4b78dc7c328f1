/*
 * Issues a call-related REST request and narrows the result of the base task to CallInfo. The
 * listener is stored here as well as passed to RestAsyncTask. The one-argument newInstance passes
 * a null listener; CallProcessor.disconnectCall uses it.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import android.net.Uri;

import com.amazon.tv.csapp.model.CallInfo;
import com.amazon.tv.csapp.rest.RestAsyncTask;

public class CallInfoAsyncTask extends RestAsyncTask {
    
    OnAsyncTaskCompleted listener;
    
    private CallInfoAsyncTask(Uri uri, OnAsyncTaskCompleted listener) {
        super(uri, listener); 
        this.listener = listener;
        
    }
    
    public static CallInfoAsyncTask newInstance(Uri uri) {
        return new CallInfoAsyncTask(uri, null);
    }
    
    public static CallInfoAsyncTask newInstance(Uri uri, OnAsyncTaskCompleted listener) {
        return new CallInfoAsyncTask(uri, listener);
    }
    
    @Override
    protected CallInfo doInBackground(String... params) {
        // Casting means the base task's result must be a CallInfo or null for these requests.
        return (CallInfo) super.doInBackground(params);
    }
}
