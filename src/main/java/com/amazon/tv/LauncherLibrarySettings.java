package com.amazon.tv;

import android.content.Context;

import com.amazon.identity.auth.device.api.RegisteredAccount;

/**
 * Library-wide settings; the registered account comes from the device's sign-in service.
 */
public class LauncherLibrarySettings {
    private static final LauncherLibrarySettings sInstance = new LauncherLibrarySettings();

    private Context mContext;

    public static LauncherLibrarySettings getInstance() {
        return sInstance;
    }

    void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return the registered account, or null before init or when none is registered
     */
    public String getAmazonAccount() {
        return mContext == null ? null : RegisteredAccount.getAccount(mContext);
    }
}
