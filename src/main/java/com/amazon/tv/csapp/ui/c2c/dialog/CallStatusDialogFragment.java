/*
 * Shows a non-cancelable status dialog for a call in progress. newInstance stores the issue and
 * phone number and creates a CallProcessor. onCreateDialog starts the call request and builds an
 * AlertDialog whose buttons are disabled when shown, until the processor reports a result. The
 * processor pushes messages through updateCallInfo and asks for polls through
 * scheduleGetStatusTask, which runs GetStatusTimerTask on the Timer's thread. handleOk and
 * handleCancel both call exit, which clears dialogShown, stops the timer and cancels the dialog,
 * then report to the host through CallDialogListener.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CallStatusDialogFragment extends DialogFragment implements DialogInterface.OnShowListener{
	
	/**
	 * Set false only in exit; message, button and polling updates check it, so callbacks that
	 * arrive after exit do nothing.
	 */
	private boolean dialogShown = true;
	private CallDialogListener listener;
	private CallProcessor callProcessor;
	private String phoneNum;
	private Issue issue;
	// Timer for repeated Get status Task calls
    Timer getStatusTimer = new Timer();
    
    public interface CallDialogListener {
        public void onContinue();
        public void onClose();
    }
    
    public static CallStatusDialogFragment newInstance(Issue issue, String phoneNum) {
    	CallStatusDialogFragment frag = new CallStatusDialogFragment();
        frag.init(issue, phoneNum);
        return frag;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CallDialogListener, otherwise attaching fails with
            // a message naming the activity.
            listener = (CallDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CallDialogListener");
        }
    }
    
    /**
     * These values live in fields rather than the arguments Bundle, so only instances made by
     * newInstance have them.
     */
    private void init(Issue currSelectedIssue, String phoneNum) {
    	this.phoneNum = phoneNum;
    	issue = currSelectedIssue;
    	callProcessor = new CallProcessor(this);
    } 
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// The call request is sent as soon as the dialog is built, and each call of onCreateDialog
    	// sends another.
    	callProcessor.initiateCall(issue.getC2cId(), phoneNum);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the title
        builder.setCancelable(false);
        builder.setTitle(R.string.title_dialog_status)
                .setMessage(R.string.call_initiating);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleOk();
            }
           });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();       
        // Buttons exist only once the dialog is shown, so disabling them waits for onShow.
        dialog.setOnShowListener(this);        
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setEnabled(dialog, false); // disable
    }
    
    public void setEnabled(boolean enabled) {
        setEnabled(getDialog(), enabled);
    }
    
    private void setEnabled(final DialogInterface dialog, boolean enabled) {
        
        // A null dialog is skipped; onCreateDialog adds no negative button, so that lookup returns
        // null there and is passed over.
        AlertDialog alertDialog = (AlertDialog) dialog;
        
        if(dialogShown && alertDialog != null) {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if(button!=null)
                button.setEnabled(enabled);
            
            button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if(button!=null)
                button.setEnabled(enabled);
        }        
    }
    
    public void setTitle(int title) {
        // getDialog is null before the dialog is created or after the fragment releases it.
        Dialog d = getDialog();
        if(d != null) {
            d.setTitle(title);
        }
    }

    private void setMessage(String message) {
        
        if(dialogShown) {
            Dialog dialog = getDialog();
            
            if(dialog!=null) {
                ((AlertDialog) dialog).setMessage(message);
            }
        }
        
    }
    
    public void updateCallInfo(int id) {
        
        // isAdded is checked because getResources needs an attached activity, and responses may
        // arrive after the fragment is detached.
        if(dialogShown && isAdded()) {
            String message = getResources().getString(id);
            Logger.i(this, "updateCallInfo, Call Staus message : " + message);
    
            setMessage(message);
        }
    }
    
    public void scheduleGetStatusTask(long pollDelay) {
        if(dialogShown) {
            // schedule timer task
            try {
                // Each call schedules one run; repeated polling comes from CallProcessor
                // scheduling again after every response. Timer.schedule throws
                // IllegalStateException once exit has cancelled the timer, and that is only
                // logged.
                getStatusTimer.schedule(new GetStatusTimerTask(), pollDelay);             
                Button button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
                if(button!=null)
                    button.setEnabled(true);
                
            }
            catch(IllegalStateException ise) {
                Logger.w(this, ise.getMessage());
            }
        }
    }
    
    public void handleOk() {
        Logger.d(this, "Cancelling the dialog : ");
        exit();
        // exit runs first, so the timer is stopped and the dialog closed before the host activity
        // is told.
        listener.onContinue();
    }
    
    public void handleCancel() {
        Logger.d(this, "Cancelling the dialog : ");
        exit();
        listener.onClose();
    }

    /**
     * Runs on the Timer's background thread and starts a status request. When offline, this poll
     * is skipped, no response follows and no new poll is scheduled, so polling stops.
     */
    private class GetStatusTimerTask extends TimerTask {
        public void run() {
            if(dialogShown) {
                CSAppSettings settings = CSAppSettings.getInstance();
                if(settings!=null) {            
                    if(settings.isNetworkConnected()) {
                        Logger.i(this, "Get Call Status");
                        callProcessor.getCallStatus();
                    }
                    else {
                        Logger.e(this, "No network, skip gettingCallStatus");
                    } 
                }
            }
        }
    }
    
    public void exit() {
        
        // Cleared first so responses still in flight find the dialog gone and change nothing.
        dialogShown = false;
        
        // cancel timer task so it is not repeated any more
        getStatusTimer.cancel();
        
        Dialog d = getDialog();
        if(d != null) {
            d.cancel();
        }
    }
}
