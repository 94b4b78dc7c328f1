/*
 * Shows the "ready to call" confirmation for an issue and a chosen phone preference. When Call now
 * is pressed while connected, it starts the call-launch timer and starts C2cDialogActivity with
 * the issue and the raw phone number as extras, then closes. When offline, it shows
 * NetworkDroppedDialog and leaves the confirmation open. The Cancel button and D-pad left both
 * close it without calling.
 */
package com.amazon.tv.csapp.ui.c2c.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.amazon.tv.csapp.NetworkDroppedDialog;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.ui.c2c.PhonePreference;
import com.amazon.tv.csapp.util.CSAppSettings;

public class CallConfirmationDialog {

    public static void show(final Context context, final Issue issue, final PhonePreference preference) {
        
        // With a null issue or preference nothing is shown, and the ready-to-call timer is not
        // stopped either.
        if(issue != null && preference != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.ready_to_call);
            String infoFmt = context.getResources().getString(R.string.confirm_phoneNum);
            // The message shows the formatted number, while the extra on the intent below uses the
            // unformatted getPhoneNum value.
            String infoStr = String.format(infoFmt, preference.getFormattedPhoneNum());
            // set dialog message
            alertDialogBuilder
                    .setMessage(infoStr)
                    .setPositiveButton(R.string.call_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(CSAppSettings.getInstance().isNetworkConnected()) {
                                // This timer is stopped in C2cDialogActivity.showCallDialog once
                                // the status dialog is on screen.
                                PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_CALL_ME_NOW);
                                Intent intent = new Intent(context, C2cDialogActivity.class);
    							intent.putExtra(CSAppSettings.EXTRAS_ISSUE, issue);
    							intent.putExtra(CSAppSettings.EXTRAS_PHONE, preference.getPhoneNum());
    							context.startActivity(intent);
    							// Cancelled only on this connected path; offline, the confirmation
    							// stays up so the user can try again.
    							dialog.cancel();
                            }
                            else {
                                NetworkDroppedDialog.show(context);
                            }
                            
                        }
                      })
                    .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean keyHandled = false;
                            switch (keyCode) {
                            // Acts on any action of the key, so the key-down already closes the
                            // dialog; returning true keeps the key from also moving focus.
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                dialog.cancel();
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
            // Stops the ready-to-call timer right after the dialog is shown.
            PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_READY_TO_CALL);
        }
    }
}
