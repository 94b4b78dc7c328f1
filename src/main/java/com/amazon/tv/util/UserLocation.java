/*
 * Immutable pair of country of residence and preferred marketplace; either value may be null or
 * empty, and callers check that themselves.
 */
package com.amazon.tv.util;

/**
 * A user's country of residence and preferred marketplace.
 */
public class UserLocation {
    private final String mCountryOfResidence;
    private final String mPreferredMarketplace;

    public UserLocation(String countryOfResidence, String preferredMarketplace) {
        mCountryOfResidence = countryOfResidence;
        mPreferredMarketplace = preferredMarketplace;
    }

    public String getCountryOfResidence() {
        return mCountryOfResidence;
    }

    public String getPreferredMarketplace() {
        return mPreferredMarketplace;
    }

    @Override
    public String toString() {
        // Both values appear in the log, e.g. UserLocation[cor=US, pfm=null] when the marketplace
        // is missing.
        return "UserLocation[cor=" + mCountryOfResidence + ", pfm=" + mPreferredMarketplace + "]";
    }
}
