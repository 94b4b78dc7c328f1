/*
 * Shows the contact-us issue tree one level at a time and routes a chosen leaf issue toward a
 * call. The top level comes from the issue list cached in CSAppSettings. Clicking an issue with
 * children pushes it on selectedIssuesStack, and updatePreferences rebuilds the list from the
 * stack's top; back, escape or left pops it and rebuilds the parent level. Leaf issues carry an
 * intent for the phone activity holding the issue. When no account phone number is usable, the
 * phone form opens instead, and onComplete passes its result and the issue kept in currPref to the
 * call confirmation dialog.
 */
package com.amazon.tv.csapp.ui.c2c;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;
import android.view.KeyEvent;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.NetworkDroppedDialog;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.model.Click2CallList;
import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.rest.RestAsyncTask;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.tv.csapp.ui.c2c.dialog.CallConfirmationDialog;
import com.amazon.tv.csapp.ui.c2c.dialog.OtherPhoneNumForm;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.util.List;
import java.util.Stack;

/**
 * This class shows the Topic and sub-topics in the cascaded view
 * Left one with the cascaded issue list and the right one with the image.
 */
public class IssueListActivity extends TaskCallbackDPSActivity implements OtherPhoneNumForm.OtherPhoneNumFormListener{
    /**
     * Index to reselect after each rebuild; populateIssues resets it to 0, so a fresh level starts
     * on its first entry.
     */
    private int lastSelectedIndex = 0;
    /**
     * Path of parent issues drilled into, with the level on screen at the top. It is created on
     * the first push, so null and empty both mean the top level.
     */
    private Stack<Issue> selectedIssuesStack;
    /**
     * Last clicked issue preference. onComplete reads its issue, so a click must set it before the
     * phone form completes; rebuilding the list clears it.
     */
    private IssuePreference currPref;
    /**
     * Title of the level just left by a back key. It is matched case-insensitively in the parent
     * list to restore that entry's selection, then cleared.
     */
    private String lastSelectedIssue;

    @Override
    protected void initPreferences() {
        // A present and valid list wins; otherwise the fetch-failed flag chooses between the
        // failure view and the loading view.
        Click2CallList issueList = CSAppSettings.getInstance().getC2cIssueList();
        if(issueList != null && issueList.isValid())
        {
            populateIssues(issueList.getPrimaryIssueList());
            // Launch timing stops only once real issues are on screen.
            PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_CONTACT_US);
        }
        else if(CSAppSettings.getInstance().isFailedFetchingIssues())
        {
            initFailedToFetchData();
        }
        else
        {
            initFetchingData();
        }
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_issue;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_contactUs;
    }

    protected void updatePreferences(){
        // Cleared first so a preference from the previous level is not kept.
        currPref = null;
        removeAllPreference();
        // An empty or never-created stack means the top level, which is rebuilt from the cached
        // list.
        if(selectedIssuesStack == null || selectedIssuesStack.isEmpty())
        {
            initPreferences();
        }
        else
        {
            Issue currIssue = selectedIssuesStack.peek();
            Logger.d(this, "Current selected issue : " + currIssue.getTitle());
            populateIssues(currIssue.getIssues());
        }
    }

    private void populateIssues(List<Issue> issueList)
    {
        lastSelectedIndex = 0;
        for(int i = 0; i< issueList.size(); i++)
        {
            Issue issue = issueList.get(i);
            Logger.d(this, "Adding Issue : " + issue.getTitle());
            IssuePreference issuePreference = new IssuePreference(this, issue);
            // Only leaf issues get an intent; parents are handled by drilling down in
            // handlePreferenceClick.
            if(!issue.hasChildIssues())
            {
                Intent issueIntent = new Intent(CSAppSettings.ACTION_PHONE_ACTIVITY);
                issueIntent.putExtra(CSAppSettings.EXTRAS_ISSUE, issuePreference.getIssue());
                issuePreference.setIntent(issueIntent);
            }
            addPreference(issuePreference);
            // Example: backing out of "Fire TV" stores that title. If "Fire TV" sits at position 2
            // when the parent level is rebuilt, lastSelectedIndex becomes 2, and the title is
            // dropped so later rebuilds start at 0.
            if(lastSelectedIssue != null && lastSelectedIssue.equalsIgnoreCase(issue.getTitle()))
            {
                lastSelectedIndex = i;
                lastSelectedIssue = null; //to avoid keeping the reference
            }
        }
        //to avoid the focus just the first element
        setSelectionInPost(lastSelectedIndex);
    }
    @Override
    protected void handlePreferenceSelected(Preference preference) {
        // The image fragment is committed only when the detail frame is empty or holds another
        // fragment, so moving focus between issues does not recreate it.
        if( preference instanceof IssuePreference)
        {
            Fragment frg = getFragmentManager().findFragmentById(getDetailFrameId());
            if( frg == null || !(frg instanceof IssueImageFragment))
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(getDetailFrameId(), new IssueImageFragment());
                ft.commit();
            }
        }
    }

    @Override
    protected boolean handlePreferenceClick(Preference preference) {
        boolean result = true;
        // Connectivity is checked and the flag is read right after. Offline clicks only show the
        // network-dropped dialog and return true.
        ensureNetworkConnectivity();
        CSAppSettings appSettings = CSAppSettings.getInstance();
        if( appSettings.isNetworkConnected() ) {
            if (preference instanceof IssuePreference) {
                currPref = (IssuePreference) preference;
                if (currPref.getIssue().hasChildIssues()) {
                    Logger.i(this, "Invoking second level issues" );
                    addToSelectedIssueStack(currPref.getIssue());
                    updatePreferences();
                }
                else {
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_CONTACT_US_TOPIC);
                    // Without account phone numbers to offer, the user types one in. True is
                    // returned here, and onComplete continues the flow.
                    if (appSettings.isFailedFetchingAccountInfo() || !appSettings.accountHasPhoneNumber()) {
                        OtherPhoneNumForm.invokeWizard(findViewById(R.id.root_view), this);
                        return result;
                    }
                }
            }
            // Every other connected click, both drilled-down parents and leaves with account
            // numbers, returns false.
            result = false;
        }else{
            NetworkDroppedDialog.show(this);
        }
        return result;
    }

    public void onComplete(PhonePreference phPref){
        CallConfirmationDialog.show(this, currPref.getIssue(), phPref);
    }

    private void addToSelectedIssueStack(Issue issue)
    {
        if(selectedIssuesStack == null)
        {
            selectedIssuesStack = new Stack<Issue>();
        }
        selectedIssuesStack.push(issue);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledKey = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With a non-empty stack the key goes back one level and is consumed. At the top
                // level the case falls through to default, and the superclass handles the key.
                if( selectedIssuesStack != null && !selectedIssuesStack.isEmpty())
                {
                    lastSelectedIssue = selectedIssuesStack.pop().getTitle();
                    Logger.i(this, "Back to " + lastSelectedIssue);
                    updatePreferences();
                    handledKey = true;
                    break;
                }
            default:
                handledKey = super.onKeyDown(keyCode, event);
                break;
        }
        return handledKey;
    }

    @Override
    protected void taskRetry() {
        // Refetches the issue list on the shared thread pool executor.
        RestAsyncTask.newInstance(RestUtils.ISSUES_CONTENT_URI, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume(){
        CSAppApplication.currentActivity = this;
        super.onResume();
    }
}
