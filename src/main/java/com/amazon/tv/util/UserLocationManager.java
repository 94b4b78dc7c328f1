/*
 * Keeps one process-wide manager that takes the user's location from two sources and hands it to
 * the app's Helper. init must run first; until then getInstance returns null and the static
 * OrDefault getters fall back to fixed defaults. The broadcast path and fetchFromMAP both require
 * a non-empty country and marketplace, then updateUserLocation logs, persists and notifies, in
 * that order. fetchFromMAP also reports a retrieval metric for each outcome.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;

import java.util.EnumSet;

/**
 * Keeps the user's country of residence and preferred marketplace. The values are stored by the
 * app through its Helper; they come from the user-location broadcast or from the account's
 * attributes in the sign-in service (MAP).
 */
public class UserLocationManager {
    private static final String TAG = UserLocationManager.class.getSimpleName();

    public static final String ACTION_USER_LOCATION_CHANGED =
            "com.amazon.tv.action.USER_LOCATION_CHANGED";
    public static final String EXTRA_COUNTRY_OF_RESIDENCE =
            "com.amazon.tv.extra.COUNTRY_OF_RESIDENCE";
    public static final String EXTRA_PREFERRED_MARKETPLACE =
            "com.amazon.tv.extra.PREFERRED_MARKETPLACE";

    /**
     * Fallbacks used when nothing is persisted or the persisted value is empty.
     */
    private static final String DEFAULT_PREFERRED_MARKETPLACE = "ATVPDKIKX0DER";
    private static final String DEFAULT_COUNTRY_OF_RESIDENCE = "US";

    /** Account attributes holding the country of residence and the preferred marketplace. */
    private static final String ATTRIBUTE_COUNTRY_OF_RESIDENCE = "COR";
    private static final String ATTRIBUTE_PREFERRED_MARKETPLACE = "PFM";

    /**
     * App-supplied storage and callbacks; the manager keeps no location of its own, so every read
     * goes through the helper.
     */
    public interface Helper {
        void persistUserLocation(UserLocation userLocation);

        UserLocation getPersistedUserLocation();

        /**
         * failureReason is null on success; the location is null when nothing was read, and set
         * but incomplete for a missing attribute.
         */
        void reportUserLocationRetrievalMetric(UserLocation userLocation, String failureReason);

        void onUserLocationChanged(UserLocation userLocation);

        String getCurrentAccount();
    }

    private static UserLocationManager sInstance;

    private final Helper mHelper;
    private final Context mContext;

    private UserLocationManager(Helper helper, Context context) {
        mHelper = helper;
        mContext = context;
    }

    public static synchronized void init(Helper helper, Context context) {
        // The application context is kept instead of the caller's, so a short-lived activity
        // passed in is not held by the singleton.
        sInstance = new UserLocationManager(helper, context.getApplicationContext());
    }

    public static synchronized UserLocationManager getInstance() {
        return sInstance;
    }

    public static String getPreferredMarketplaceOrDefault() {
        UserLocation location = getPersistedUserLocation();
        // Empty counts as missing, e.g. a persisted location whose marketplace is "" yields the
        // default marketplace.
        return location == null || TextUtils.isEmpty(location.getPreferredMarketplace())
                ? DEFAULT_PREFERRED_MARKETPLACE : location.getPreferredMarketplace();
    }

    public static String getCountryOfResidenceOrDefault() {
        UserLocation location = getPersistedUserLocation();
        return location == null || TextUtils.isEmpty(location.getCountryOfResidence())
                ? DEFAULT_COUNTRY_OF_RESIDENCE : location.getCountryOfResidence();
    }

    private static UserLocation getPersistedUserLocation() {
        UserLocationManager manager = getInstance();
        // Null before init, and then both OrDefault getters return the defaults.
        return manager == null ? null : manager.mHelper.getPersistedUserLocation();
    }

    /**
     * Takes the location from a user-location broadcast.
     *
     * @return true if the broadcast carried a country and a marketplace, false otherwise
     */
    public boolean handleUserLocationChangedBroadcast(Intent intent) {
        String cor = intent.getStringExtra(EXTRA_COUNTRY_OF_RESIDENCE);
        String pfm = intent.getStringExtra(EXTRA_PREFERRED_MARKETPLACE);
        // Both extras are required; a broadcast with only a country is ignored and nothing is
        // persisted.
        if (TextUtils.isEmpty(cor) || TextUtils.isEmpty(pfm)) {
            return false;
        }
        updateUserLocation(new UserLocation(cor, pfm));
        return true;
    }

    /**
     * Reads the current account's location from its attributes in the sign-in service. Blocks
     * until the service answers.
     */
    public void fetchFromMAP() {
        String account = mHelper.getCurrentAccount();
        // With no account there is nothing to look up; the metric records the reason with a null
        // location.
        if (account == null) {
            mHelper.reportUserLocationRetrievalMetric(null, "no account");
            return;
        }

        UserLocation location;
        try {
            // Both attributes are read before any check, so a failure on either one aborts the
            // fetch with the exception text as the reason.
            location = new UserLocation(getAttribute(account, ATTRIBUTE_COUNTRY_OF_RESIDENCE),
                    getAttribute(account, ATTRIBUTE_PREFERRED_MARKETPLACE));
        } catch (Exception e) {
            Log.e(TAG, "fetchFromMAP: attributes not read", e);
            mHelper.reportUserLocationRetrievalMetric(null, e.toString());
            return;
        }

        // Attributes read without error may still be empty; such a partial location is reported
        // but not persisted.
        if (TextUtils.isEmpty(location.getCountryOfResidence())
                || TextUtils.isEmpty(location.getPreferredMarketplace())) {
            mHelper.reportUserLocationRetrievalMetric(location, "missing attribute");
            return;
        }
        // A null reason marks success, and it is reported before the location is stored.
        mHelper.reportUserLocationRetrievalMetric(location, null);
        updateUserLocation(location);
    }

    private String getAttribute(String account, String key) throws Exception {
        CustomerAttributeStore store = CustomerAttributeStore.getInstance(mContext);
        // get() waits for the store's answer, which is what makes fetchFromMAP block; no lookup
        // options are passed.
        return CustomerAttributeStore.getValueOrAttributeDefault(store.getAttribute(account, key,
                null, EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get());
    }

    private void updateUserLocation(UserLocation location) {
        Log.i(TAG, "User location: " + location);
        // The value is handed to the helper for storage before the change callback runs.
        mHelper.persistUserLocation(location);
        mHelper.onUserLocationChanged(location);
    }
}
