/*
 * Abstract single-pane settings screen whose entries are added in code, with click and selection
 * events routed to subclass handlers. onCreate builds the entries and then stops the cold and warm
 * settings launch timers. The add and remove helpers act on the current PreferenceScreen and do
 * nothing when it is null.
 */
package com.amazon.tv.csapp.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.netmonapi.NetMon;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.util.Logger;
import com.amazon.tv.settings.SinglePaneSettingsActivity;

public abstract class DynamicSinglePaneSettingActivity extends SinglePaneSettingsActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPreferences();
        // Stopped after initPreferences, so the measured launch time includes building the
        // preference list.
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_SETTINGS_COLD);
        PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_SETTINGS_WARM);
    }

    /**
     * Empty by default; subclasses override it to add their entries.
     */
    protected void initPreferences() {
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        Logger.d(this, "onPreferenceTreeClick : " + preference.getTitle());
        // The subclass result is returned directly, and super.onPreferenceTreeClick is not called.
        return handlePreferenceClick(preference);
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        Logger.d(this, "onItemSelected : In on itemSelectedListener : " + position);
        // The list position is used as the screen index, so list rows must be in the same order as
        // the screen's preferences.
        handlePreferenceSelected(getPreferenceScreen().getPreference(position));
        super.onItemSelected(adapterView, view, position, id);
    }

    abstract protected boolean handlePreferenceClick(final Preference preference);

    abstract protected void handlePreferenceSelected(final Preference preference);

    public void addPreference(final Preference preference, final int order) {
        // An explicit order set before adding keeps this entry placed among its siblings by that
        // value.
        preference.setOrder(order);
        addPreference(preference);
    }

    public void addPreference(final Preference preference) {
        final PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            prefScreen.addPreference(preference);
            onPreferenceAdded(preference);
        }
    }

    public void removePreference(final Preference preference) {

        final PreferenceScreen prefScreen = getPreferenceScreen();

        if (null != prefScreen) {
            prefScreen.removePreference(preference);
        }
    }

    public void removeAllPreference() {
        final PreferenceScreen prefScreen = getPreferenceScreen();
        if (null != prefScreen) {
            prefScreen.removeAll();
        }
    }

    @Override
    protected void ensureNetworkConnectivity() {
        // Check network connectivity, but never bring up a NAG.
        NetMon.checkConnectivity(this, NetMon.NagBehavior.SUPPRESS);
    }

}
