// Stand-in for the device settings service's string setting (com.amazon.dcp.settings.SettingString):
// reads the key from SettingsCache's map of its namespace on every getValue(), else the default.
package com.amazon.dcp.settings;

public class SettingString {
    private final SettingsNamespace mNamespace;
    private final String mKey;
    private final String mDefault;

    public SettingString(SettingsNamespace namespace, String key, String defaultValue) {
        mNamespace = namespace;
        mKey = key;
        mDefault = defaultValue;
    }

    public String getValue() {
        String value = SettingsCache.getInstance().getSettings(mNamespace).get(mKey);
        return value != null ? value : mDefault;
    }
}
