/*
 * Abstract two-pane settings screen whose entries are built in code: onCreate calls the subclass's
 * initPreferences, and clicks go to handlePreferenceClick before the base class handles them. The
 * title and details-pane hooks return 0, and the back, D-pad left and escape keys close the
 * screen. The add and remove helpers work on the current PreferenceScreen and do nothing when it
 * is null.
 */
package com.amazon.tv.csapp.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.netmonapi.NetMon;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.util.Logger;
import com.amazon.tv.settings.DoublePaneSettingsActivity;

public abstract class DynamicDoublePaneSettingActivity extends DoublePaneSettingsActivity  {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so subclasses build their entries after the base setup.
		initPreferences();
	}
	
    abstract protected void initPreferences();
    
    @Override
	protected int getPrefResourceId() {
		// An empty preference layout, so every entry comes from initPreferences and the
		// addPreference helpers.
		return R.xml.empty_preference;
	}
	
	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen,
			Preference preference) {
        Logger.d(this, "onPreferenceTreeClick : " + preference.getTitle());
		// The boolean from handlePreferenceClick is ignored; the result comes from the base class.
		handlePreferenceClick(preference);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
    public int getDetailFrameId() {
        return R.id.detail_frame;
    }
	
	@Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Logger.d(this, "onItemSelected : In on itemSelectedListener : " + position);
        super.onItemSelected(adapterView, view, position, id);
    }
	
	abstract protected boolean handlePreferenceClick(Preference preference);
	abstract protected void  handlePreferenceSelected(Preference preference);

    @Override
    protected int getTitleIconId() {
        return 0;
    }

    @Override
    protected int getTitleTextId() {
        return 0;
    }

    @Override
    protected int getDetailsPaneLayout() {
        return 0;
    }

	@Override
    // Don't do anything here
	protected void refreshDetailsPane() {
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back, D-pad left and escape are handled; every other key returns false without
        // reaching super.onKeyDown.
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_ESCAPE:
            finish();
            handled = true;
            break;
        }
        return handled;
    }

    public void addPreference(Preference preference, int order) {
        // The order is set before the preference is added to the screen.
        preference.setOrder(order);
        addPreference(preference);
    }
    
    public void addPreference(Preference preference) {
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            prefScreen.addPreference(preference);
            // The base hook runs only when the preference was actually added.
            onPreferenceAdded(preference);
        }
    }

	public void removePreference(Preference preference) {
	    
	    PreferenceScreen prefScreen = getPreferenceScreen();
	    
	    if (null != prefScreen) {
	    	prefScreen.removePreference(preference);
	    }
	}
	
    public void removeAllPreference() {
        PreferenceScreen prefScreen = getPreferenceScreen();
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
