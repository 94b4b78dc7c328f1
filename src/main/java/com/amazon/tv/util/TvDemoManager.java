package com.amazon.tv.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Demo (retail) mode of the device, as the device's global settings state it.
 */
public final class TvDemoManager {
    /** Global setting: non-zero when the device runs in demo mode. */
    public static final String SETTING_DEMO_MODE = "device_demo_mode";
    /** Global setting: non-zero when a store associate has unlocked the associate settings. */
    public static final String SETTING_STORE_ASSOCIATE_SETTINGS = "store_associate_settings_enabled";

    private TvDemoManager() {
    }

    public static boolean isDemo(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), SETTING_DEMO_MODE, 0) != 0;
    }

    public static boolean areStoreAssociateSettingsEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                SETTING_STORE_ASSOCIATE_SETTINGS, 0) != 0;
    }
}
