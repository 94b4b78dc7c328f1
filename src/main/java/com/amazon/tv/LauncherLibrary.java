/*
 * Sets up the process-wide singletons: device info first, then the library settings, which keep
 * only the application context.
 */
package com.amazon.tv;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;

/**
 * Initializes the library's process-wide parts.
 */
public final class LauncherLibrary {
    private LauncherLibrary() {
    }

    public static void init(Context context) {
        DeviceInfo.getInstance().init(context);
        LauncherLibrarySettings.getInstance().init(context);
    }
}
