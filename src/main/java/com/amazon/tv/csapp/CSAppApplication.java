/*
 * Creates the app-wide settings, metrics and performance singletons when the process starts,
 * before any activity's onCreate runs. CSAppActivity later reuses these through getInstance-style
 * calls. The class also holds a static reference to the screen in front and two plain flags that
 * are not synchronized.
 */
package com.amazon.tv.csapp;

import android.app.Activity;
import android.app.Application;

import com.amazon.tv.csapp.metrics.MetricsHelper;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

public class CSAppApplication extends Application {
    public static final String APPLICATION_NAME = "CSApp";

    /**
     * The online and registering flags change only through their setters and start false.
     */
    private boolean mOnline;
    private boolean mRegistering;

    /**
     * Assigned in each screen's onResume; CSAppActivity.onDestroy clears it.
     */
    public static Activity currentActivity;

    public void onCreate() {
        super.onCreate();

        Logger.i(this, "CSAppApplication onCreate() called ..!!");
        CSAppSettings.createOrGetInstance(this);
        MetricsHelper.createHelperInstance(this);
        PerformanceHelper.initializeInstance(this);
    }

    public void setOnline(boolean isOnline) {
        mOnline = isOnline;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setRegistering(boolean isRegistering) {
        mRegistering = isRegistering;
    }

    public boolean isRegistering() {
        return mRegistering;
    }
}
