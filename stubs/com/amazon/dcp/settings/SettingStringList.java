// Stand-in for the device settings service's string-list setting (com.amazon.dcp.settings.SettingStringList):
// the value is stored in SettingsCache's map as comma-separated items ("a,b,c"; "" is an empty list);
// an absent key gives the default.
package com.amazon.dcp.settings;

import java.util.ArrayList;
import java.util.List;

public class SettingStringList {
    private final SettingsNamespace mNamespace;
    private final String mKey;
    private final List<String> mDefault;

    public SettingStringList(SettingsNamespace namespace, String key, List<String> defaultValue) {
        mNamespace = namespace;
        mKey = key;
        mDefault = defaultValue;
    }

    public List<String> getValue() {
        String value = SettingsCache.getInstance().getSettings(mNamespace).get(mKey);
        if (value == null) {
            return mDefault;
        }
        List<String> items = new ArrayList<String>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
