/*
 * Two-pane settings screen that fills its list after an async REST task and falls back to a single
 * status entry while loading or after a failure. The prefsAdded flag records whether regular
 * entries are on the screen: regular adds set it, clearing the screen resets it, and status-entry
 * adds leave it false. onResume and onAsyncTaskCompleted rebuild the list through initPreferences
 * only while the flag is false. The retry and cancelLoading entries are recognized by title:
 * selecting one shows a message in the detail frame, clicking retry calls taskRetry, and clicking
 * cancelLoading closes the screen.
 */
package com.amazon.tv.csapp.ui;

import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.rest.RestAsyncTask;
import com.amazon.tv.csapp.util.Logger;

public abstract class TaskCallbackDPSActivity extends DynamicDoublePaneSettingActivity implements RestAsyncTask.OnAsyncTaskCompleted {

    /**
     * True once any regular preference is on the screen; status entries never set it.
     */
    protected boolean prefsAdded;
    protected ShimmerTextFragment currDetailFrag;
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(this, "onResume called");
        // Rebuilds only when no regular entries were added, for example after a failed or
        // unfinished load.
        if(!prefsAdded) {
            Logger.i(this, "Refresh the preference list");
            removeAllPreference();
            initPreferences(); // Call the child class to register the preferences
        }
    }
    
    protected void setSelectionInPost(final int index) {
        // Posted to the main handler, so setSelection runs later on that thread rather than inside
        // the current call.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.i(this, "setSelectionInPost Index :" + index);
                setSelection(index);
            }
        });
    }
    
    protected void initFailedToFetchData() {
        Logger.i(this, "Failed to fetch data, Add RETRY preference");
        addPreference(R.string.retry);
    }

    protected void initFetchingData() {
        Logger.i(this, "Network call in progress, Add CANCEL_LOADING preference");
        addPreference(R.string.cancelLoading);
    }
    
    @Override
    public void addPreference(final Preference preference) {
        addPreference(preference, false);
    }
    
    private void addPreference(final Preference preference, final boolean customPref) {
        final PreferenceScreen prefScreen = getPreferenceScreen();
        if(prefScreen !=null) {
            prefScreen.addPreference(preference);
            onPreferenceAdded(preference);
            // Status-entry adds pass customPref true, so the flag stays false and a later rebuild
            // still happens.
            if(!customPref && !prefsAdded) {
                prefsAdded = true;
            }
        }
    }
    
    protected final void addPreference(final int resId) {
        final Preference pref = new Preference(this);
        pref.setTitle(resId);
        // Clears the screen first, so the status entry is the only one shown.
        removeAllPreference();
        addPreference(pref, true);
    }
    
    @Override
    public void removePreference(final Preference preference) {
        
        final PreferenceScreen prefScreen = getPreferenceScreen();
        
        if(null != prefScreen) {
            prefScreen.removePreference(preference);
            // Removing the last entry resets the flag, which lets the screen be rebuilt.
            if(prefScreen.getPreferenceCount() == 0) {
                prefsAdded = false;
            }
        }
    }
    
    @Override
    public void removeAllPreference() {
        final PreferenceScreen prefScreen = getPreferenceScreen();
        if(null != prefScreen) {
            prefScreen.removeAll();
            prefsAdded = false;
        }
    }
    
    @Override
    public void onAsyncTaskCompleted(final Uri requestUri, final BaseModel responseObj) {
        // Results are ignored once regular entries exist, so a late response does not rebuild a
        // filled list.
        if(prefsAdded) {
            return;
        }
        if(responseObj != null) {
            removeAllPreference();
            initPreferences(); // Call the child class to register the preferences
        }
        else {
            // A null response counts as a failure and shows the retry entry.
            taskFailed();
        }
        
    }
    
    protected void taskFailed() {
        addPreference(R.string.retry);
    }
    
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        Logger.d(this, "onItemSelected : In on itemSelectedListener : " + position);
        final Preference pref = getPreferenceScreen().getPreference(position);

        if(pref != null) {
            // Status entries are handled here; only other entries reach handlePreferenceSelected.
            if(!handleCustomPrefSelected(pref)) {
                handlePreferenceSelected(pref);
            }
        }

        super.onItemSelected(adapterView, view, position, id);
    }
    
    protected boolean handleCustomPrefSelected(final Preference pref) {
        boolean customPrefSelected = true;
        final String titleString = pref.getTitle().toString();
        // Status entries are matched by title text, so any preference with the same title as retry
        // or cancelLoading is treated as a status entry.
        if(titleString.equals(getResources().getString(R.string.cancelLoading))) {
            getFragmentManager().beginTransaction().replace(getDetailFrameId(), 
                    currDetailFrag = ShimmerTextFragment.createShimmerViewInstance(getLoadingTitleText())).commit();
        } else if(titleString.equals(getResources().getString(R.string.retry))) {
            getFragmentManager().beginTransaction().replace(getDetailFrameId(),
                    currDetailFrag = ShimmerTextFragment.createTextViewInstance(
                            getResources().getString(R.string.server_call_failed))).commit();
        } else {
            if(currDetailFrag!=null) {
                // Selecting a regular entry removes the status message fragment from the detail
                // frame if one was shown.
                getFragmentManager().beginTransaction().remove(currDetailFrag).commit();
            }
            customPrefSelected = false;
        }
        return customPrefSelected;
    }
    
    protected String getLoadingTitleText() {
        return (String) getResources().getText(getLoadingTitleId());
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen prefScreen, final Preference preference) {
        Logger.d(this, "onPreferenceTreeClick : " + preference.getTitle());
        if (preference != null) {
            boolean customPrefClicked = handleCustomPrefClicked(preference);
            if(!customPrefClicked) {
                return handlePreferenceClick(preference);
            }
        }
        // Clicks on status entries and a null preference both return false.
        return false;
    }
    
    protected boolean handleCustomPrefClicked(final Preference preference) {
        boolean customPrefClicked = true;
        final String titleString = preference.getTitle().toString();
        if(titleString.equals(getResources().getString(R.string.retry))) {
            // Calls taskRetry and then replaces retry with the cancelLoading entry, which leaves
            // prefsAdded false so the next result is applied.
            taskRetry();
            addPreference(R.string.cancelLoading);
        }
        else if(titleString.equals(getResources().getString(R.string.cancelLoading))) {
            finish();
        } else {
            customPrefClicked = false;
        }
        return customPrefClicked;
    }

    protected abstract boolean handlePreferenceClick(final Preference preference);
    protected abstract int getLoadingTitleId();
    protected abstract void taskRetry();
}
