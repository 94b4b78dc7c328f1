// Stand-in for the device settings service's cache (com.amazon.dcp.settings.SettingsCache): one live, mutable
// map of key -> value per namespace, held in memory. A run or a test sets a setting by putting into
// getInstance().getSettings(namespace), e.g. the server URL "CSAppService_USAmazon" in AppLocal.
package com.amazon.dcp.settings;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsCache {
    private static final SettingsCache sInstance = new SettingsCache();
    private static volatile Context sContext;

    private final Map<SettingsNamespace, Map<String, String>> mSettings =
            new EnumMap<SettingsNamespace, Map<String, String>>(SettingsNamespace.class);

    private SettingsCache() {
        for (SettingsNamespace namespace : SettingsNamespace.values()) {
            mSettings.put(namespace, new ConcurrentHashMap<String, String>());
        }
    }

    public static SettingsCache getInstance() {
        return sInstance;
    }

    /** The settings are kept in memory, so the context is only held. */
    public static void setContext(Context context) {
        sContext = context;
    }

    /** The live map of the namespace: puts and removes take effect on the next read of a setting. */
    public Map<String, String> getSettings(SettingsNamespace namespace) {
        return mSettings.get(namespace);
    }
}
