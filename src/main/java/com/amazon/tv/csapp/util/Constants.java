/*
 * Holds shared string constants. They include the preference keys for country of residence and
 * preferred marketplace, which CSAppSettings writes and reads for the user location. There are
 * also analytics setting keys with defaults, marketplace and realm identifiers, and default
 * support and server addresses.
 */
package com.amazon.tv.csapp.util;

import com.amazon.tv.config.DeviceInfo;

public final class Constants {
    public static final String CSAPP_SERVICE_KEY = "CSAppService_";

    // Service endpoint settings
    public static final String SETTING_KEY_COUNTRY_OF_RESIDENCE = "cor";
    public static final String SETTING_KEY_PREFERRED_MARKETPLACE = "marketplace";

    public static final String SETTING_KEY_ADMS_RSID = "admrsid";
    public static final String SETTING_KEY_ADMS_SERVER = "admserver";

    public static final String PFM_US = "ATVPDKIKX0DER";
    public static final String PFM_DE = "A1PA6795UKMFR9";
    public static final String PFM_GB = "A1F83G8C2ARO7P";

    public static final String REALM_US = "USAmazon";
    public static final String REALM_DE = "DEAmazon";
    public static final String REALM_GB = "GBAmazon";
    
    public static final String DEFAULT_ADMS_RSID = "YOUR_ADMS_RSID";
    public static final String DEFAULT_ADMS_SERVER = "metrics.example";

    /**
     * Computed when Constants is first loaded, so DeviceInfo must be usable by then; the value is
     * the name of the device-type enum constant.
     */
    public static final String DEVICE_TYPE_NAME = DeviceInfo.getInstance().getDeviceType().name();

    public static final String DEFAULT_SUPPORT_URL = "http://support.example/help";
    public static final String DEFAULT_SUPPORT_EMAIL = "feedback@support.example";

    public static final String DEFAULT_SERVER_US = "https://service-us.example";
    public static final String DEFAULT_SERVER_EU = "https://service-eu.example";
}
