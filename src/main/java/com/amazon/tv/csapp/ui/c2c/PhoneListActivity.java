/*
 * Lists the account's phone numbers on file for the leaf issue passed in by the issue list, plus a
 * final entry for typing another number. Picking a listed number opens the call confirmation
 * dialog with that number and the issue from the intent. Picking the final entry opens the phone
 * form, whose onComplete leads to the same dialog. Clicks made while offline show the
 * network-dropped dialog instead.
 */
package com.amazon.tv.csapp.ui.c2c;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.NetworkDroppedDialog;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.AccountInfo;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.tv.csapp.ui.c2c.dialog.CallConfirmationDialog;
import com.amazon.tv.csapp.ui.c2c.dialog.OtherPhoneNumForm;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.util.List;

/**
 * Lists the account's phone numbers plus an option to enter another number
 *
 */
public class PhoneListActivity extends TaskCallbackDPSActivity implements OtherPhoneNumForm.OtherPhoneNumFormListener {

    /**
     * Issue being called about, read from the launching intent in onCreate and passed to each
     * confirmation dialog.
     */
    private Issue issue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Expects the Issue under the "issue" extra, as put on leaf-issue intents by
        // IssueListActivity. With no extras at all, extras is null.
        issue = (Issue) extras.get(CSAppSettings.EXTRAS_ISSUE);
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_phone;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_contactUs;
    }

    @Override
    protected void initPreferences() {

        // Mobile numbers are added before voice numbers, and each list is skipped if null or
        // empty. Without an account number, only the other-number entry appears.
        if(CSAppSettings.getInstance().accountHasPhoneNumber())
        {
            AccountInfo accountInfo = CSAppSettings.getInstance().getAccountInfo();
            List<String> phoneList = accountInfo.getMobilePhone();
            if (phoneList != null && phoneList.size() > 0) {
                Logger.d(this, "Adding phone : " + phoneList);
                for (String phoneNum : phoneList) {
                    addPreference(new PhonePreference(this, phoneNum));
                }
            }

            phoneList = accountInfo.getVoicePhone();
            if (phoneList != null && phoneList.size() > 0) {
                Logger.d(this, "Adding phone : " + phoneList);
                for (String phoneNum : phoneList) {
                    addPreference(new PhonePreference(this, phoneNum));
                }
            }
        }

        Logger.d(this, "Adding other phone number");
        // Built without a number, so its phone number stays null; handlePreferenceClick uses that
        // null to tell this entry apart.
        addPreference(new PhonePreference(this));
        // Stops the topic timer started when a leaf issue was clicked in the issue list.
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_CONTACT_US_TOPIC);
    }

    @Override
    protected void taskRetry() {
        // retry shouldnt occur here.
    }

    @Override
    protected void handlePreferenceSelected(Preference preference) {
        Fragment frg = getFragmentManager().findFragmentById(getDetailFrameId());
        if( frg == null || !(frg instanceof IssueImageFragment))
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(getDetailFrameId(), new IssueImageFragment());
            ft.commit();
        }
    }

    @Override
    protected boolean handlePreferenceClick(Preference preference) {
        boolean result = true;
        // Unlike the issue list, connectivity is not re-checked here; only the cached flag is
        // read.
        if( CSAppSettings.getInstance().isNetworkConnected() ) {
            if (preference instanceof PhonePreference) {
                PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_READY_TO_CALL);
                PhonePreference phPref = (PhonePreference) preference;
                // A null number marks the other-number entry. Both branches start the
                // ready-to-call timer first.
                if (phPref.getPhoneNum() == null) {
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_OTHER_PHONE_NO);
                    OtherPhoneNumForm.invokeWizard(findViewById(R.id.root_view), this);
                } else {
                    invokeConfirmationDialog(phPref);
                }
            }
            // Connected clicks return false for any preference; only the offline path returns
            // true.
            result = false;
        }else{
            NetworkDroppedDialog.show(this);
        }
        return result;
    }

    public void onComplete(PhonePreference phPref){
        invokeConfirmationDialog(phPref);
    }

    private void invokeConfirmationDialog(PhonePreference preference){
        CallConfirmationDialog.show(this, issue, preference);
    }

    @Override
    protected void onResume(){
        CSAppApplication.currentActivity = this;
        super.onResume();
    }
}
