package com.amazon.tv.csapp.util;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.util.AmazonMarketplace;

import java.util.HashMap;
import java.util.Locale;

/**
 * Helper class to retrieve information related to marketplaces
 */
public class MarketplaceHelper {

    /**
     * Keys are built as device type name + field marker + realm. For example, "BUELLER" +
     * "_Email_" + "USAmazon" gives "BUELLER_Email_USAmazon".
     */
    private static final String KEY_BUELLER = DeviceInfo.DeviceType.BUELLER.name();
    private static final String KEY_DEVICE_148 = DeviceInfo.DeviceType.DEVICE_148.name();
    private static final String KEY_SUPPORT_EMAIL = "_Email_";
    private static final String KEY_SUPPORT_URL = "_Url_";
    /**
     * Filled once in the static initializer and only read after that.
     */
    private static HashMap<String, String> sSupportInfo;

    static {
        sSupportInfo = new HashMap<String, String>();

        // support email mapping
        sSupportInfo.put(KEY_BUELLER + KEY_SUPPORT_EMAIL + Constants.REALM_US, "tv-feedback-us@vendor.example");
        sSupportInfo.put(KEY_BUELLER + KEY_SUPPORT_EMAIL + Constants.REALM_GB, "tv-feedback-uk@vendor.example");
        sSupportInfo.put(KEY_BUELLER + KEY_SUPPORT_EMAIL + Constants.REALM_DE, "tv-feedback-de@vendor.example");

        // support url mapping
        sSupportInfo.put(KEY_BUELLER + KEY_SUPPORT_URL + Constants.REALM_US, "us.vendor.example/tvsupport");
        sSupportInfo.put(KEY_BUELLER + KEY_SUPPORT_URL + Constants.REALM_DE, "de.vendor.example/tvsupport");
        sSupportInfo.put(KEY_BUELLER + KEY_SUPPORT_URL + Constants.REALM_GB, "uk.vendor.example/tvsupport");

        // support email mapping
        sSupportInfo.put(KEY_DEVICE_148 + KEY_SUPPORT_EMAIL + Constants.REALM_US, "stick-feedback-us@vendor.example");
        sSupportInfo.put(KEY_DEVICE_148 + KEY_SUPPORT_EMAIL + Constants.REALM_GB, "stick-feedback-uk@vendor.example");
        sSupportInfo.put(KEY_DEVICE_148 + KEY_SUPPORT_EMAIL + Constants.REALM_DE, "stick-feedback-de@vendor.example");

        // support url mapping
        sSupportInfo.put(KEY_DEVICE_148 + KEY_SUPPORT_URL + Constants.REALM_US, "us.vendor.example/tvsupport");
        sSupportInfo.put(KEY_DEVICE_148 + KEY_SUPPORT_URL + Constants.REALM_DE, "de.vendor.example/tvsupport");
        sSupportInfo.put(KEY_DEVICE_148 + KEY_SUPPORT_URL + Constants.REALM_GB, "uk.vendor.example/tvsupport");
    }

    /**
     * Return the support email based on device type and realm with fall back to
     * US.
     */
    public static String getSupportEmail() {

        // A lookup hits only when Constants.DEVICE_TYPE_NAME is spelled exactly as
        // DeviceType.name() spells it. Any other type or realm, including a null realm
        // concatenated as "null", gets the US fallback.
        String key = Constants.DEVICE_TYPE_NAME + KEY_SUPPORT_EMAIL + CSAppSettings.getRealm();
        // No mapped value is null, so containsKey plus get acts as get-with-default.
        return sSupportInfo.containsKey(key) ? sSupportInfo.get(key) : "tv-feedback-us@vendor.example";

    }

    /**
     * Return the support url link based on device type and realm with fall back
     * to US.
     */
    public static String getSupportUrl() {

        // Same key scheme as getSupportEmail, using the URL marker. Unmapped combinations get the
        // US address.
        String key = Constants.DEVICE_TYPE_NAME + KEY_SUPPORT_URL + CSAppSettings.getRealm();
        return sSupportInfo.containsKey(key) ? sSupportInfo.get(key) : "http://us.vendor.example/tvsupport";
    }

    /**
     * Returns the default locale based on the PFM set in CSAppSettings.
     */
    public static Locale getDefaultLocale() {
        // The locale comes from the PFM value, not from the realm used for the support lookups.
        return AmazonMarketplace.getLocale(CSAppSettings.getPFM());
    }

    /**
     * Returns the default COR set in CSAppSettings.
     */
    public static String getDefaultCOR() {
        return CSAppSettings.getCOR();
    }
}
