// Stand-in for the sign-in library's customer attribute store (com.amazon.identity.auth.device.api): account
// attributes held in memory. The registered account's defaults: the device serial name is Build.SERIAL,
// "COR" is "US" and "PFM" is "ATVPDKIKX0DER". A run or a test sets any attribute with setAttribute.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class CustomerAttributeStore {
    private static final String KEY_VALUE = "value";
    private static final String KEY_DEFAULT = "defaultValue";
    private static final String KEY_DEVICE_SERIAL_NAME = "com.amazon.dcp.sso.token.device.deviceserialname";
    private static final Map<String, Map<String, String>> sAttributes = new ConcurrentHashMap<String, Map<String, String>>();
    private static CustomerAttributeStore sInstance;

    /** No lookup options are used. */
    public enum GetAttributeOptions {
    }

    public interface Callback {
        void onResult(Bundle result);
    }

    public static synchronized CustomerAttributeStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomerAttributeStore();
        }
        return sInstance;
    }

    public static void setAttribute(String directedId, String key, String value) {
        Map<String, String> attributes = sAttributes.get(directedId);
        if (attributes == null) {
            attributes = new ConcurrentHashMap<String, String>();
            sAttributes.put(directedId, attributes);
        }
        attributes.put(key, value);
    }

    /** The bundle holds the value set for the account's key and, for the registered account, the key's default. */
    public Future<Bundle> getAttribute(String directedId, String key, Callback callback,
            EnumSet<GetAttributeOptions> options) {
        Bundle result = new Bundle();
        Map<String, String> attributes = sAttributes.get(directedId);
        if (attributes != null && attributes.containsKey(key)) {
            result.putString(KEY_VALUE, attributes.get(key));
        }
        if (RegisteredAccount.DIRECTED_ID.equals(directedId)) {
            result.putString(KEY_DEFAULT, registeredAccountDefaults().get(key));
        }
        if (callback != null) {
            callback.onResult(result);
        }
        return CompletableFuture.completedFuture(result);
    }

    public static String getValueOrAttributeDefault(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String value = bundle.getString(KEY_VALUE);
        return value != null ? value : bundle.getString(KEY_DEFAULT);
    }

    private static Map<String, String> registeredAccountDefaults() {
        Map<String, String> defaults = new HashMap<String, String>();
        defaults.put(KEY_DEVICE_SERIAL_NAME, Build.SERIAL);
        defaults.put("COR", "US");
        defaults.put("PFM", "ATVPDKIKX0DER");
        return defaults;
    }
}
