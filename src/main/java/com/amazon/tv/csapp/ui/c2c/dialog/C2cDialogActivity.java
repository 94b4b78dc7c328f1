/*
 * Runs the screen behind an outgoing call. onCreate reads the issue and phone number from the
 * launching intent and shows a non-cancelable CallStatusDialogFragment under a fixed tag. The
 * fragment reports back through CallDialogListener. onContinue goes straight home, while onClose
 * first shows a "call complete" alert whose OK button or Back key goes home. goToHome brings the
 * main activity forward with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, and onResume
 * records this activity as the application's current one.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

public class C2cDialogActivity extends FragmentActivity implements CallStatusDialogFragment.CallDialogListener {
	
	/**
	 * The same tag is used to show the fragment and to find it in dismissDialog, so the two must
	 * stay equal.
	 */
	private static final String FRAGMENT = "CallDialogFragment";
	
	private Issue currSelectedIssue;
    private String currSelectedPhoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
      
        Logger.i(this, "Initiating call");
        // The launching intent must carry extras; CallConfirmationDialog puts both the issue and
        // the raw phone number there.
        Bundle extras = getIntent().getExtras();
        currSelectedIssue = (Issue)extras.get(CSAppSettings.EXTRAS_ISSUE);
        currSelectedPhoneNum = (String)extras.get(CSAppSettings.EXTRAS_PHONE);
        showCallDialog();
    }
    
    public void showCallDialog() {
        DialogFragment dialog = CallStatusDialogFragment.newInstance(currSelectedIssue, currSelectedPhoneNum);
        // Back and outside touches cannot close the status dialog, so it ends only through the
        // fragment's handleOk or handleCancel.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), FRAGMENT);  
        // Stops the timer that CallConfirmationDialog started when Call now was pressed, so it
        // measures until the status dialog is shown.
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_CALL_ME_NOW);
    }
    
    public void dismissDialog() {        
        // Returns null when no fragment with this tag is attached, for example after it has
        // already been removed; the check skips dismiss then.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT);
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onContinue() {
        goToHome();
    }
    
    @Override
    public void onClose() {

        // Reached from the fragment's handleCancel, after its timer is cancelled and its dialog
        // closed, so this alert is what the user sees at the end of the call.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.title_dialog_status);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.call_complete)
                .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        goToHome();                       
                    }
                  })               
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean keyHandled = false;
                        switch (keyCode) {
                        // Back goes home like OK, on its key up, and both its events are consumed.
                        // Other keys keep their default handling.
                        case KeyEvent.KEYCODE_BACK:
                            if (event.getAction() == KeyEvent.ACTION_UP)
                                goToHome();
                            // Both the key-down and key-up of Back are consumed, so the alert's
                            // default Back handling never closes it without going home.
                            keyHandled = true;
                            break;
                        default:
                            break;
                        }
                        return keyHandled;
                    }
                });
         // create alert dialog
         AlertDialog alertDialog = alertDialogBuilder.create();
         // show it
         alertDialog.show();
      }
    
    public void goToHome() {
        Intent homeIntent = new Intent(CSAppSettings.ACTION_MAIN_ACTIVITY);
        // If the main activity is already in the task, the activities above it are cleared rather
        // than stacking another copy.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        // Finishing stops this activity from being left under the home screen.
        finish();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the application sees this activity as current during the
        // rest of resume.
        CSAppApplication.currentActivity = this;
        super.onResume();
    }
}
