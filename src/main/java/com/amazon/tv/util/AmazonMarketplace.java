package com.amazon.tv.util;

import java.util.Locale;

/**
 * The marketplaces known to the library, by their obfuscated id.
 */
public enum AmazonMarketplace {
    US("ATVPDKIKX0DER", Locale.US),
    DE("A1PA6795UKMFR9", Locale.GERMANY),
    GB("A1F83G8C2ARO7P", Locale.UK);

    private final String mObfuscatedId;
    private final Locale mLocale;

    AmazonMarketplace(String obfuscatedId, Locale locale) {
        mObfuscatedId = obfuscatedId;
        mLocale = locale;
    }

    /**
     * @return the locale of the marketplace with this obfuscated id; the US one for an unknown id
     */
    public static Locale getLocale(String obfuscatedId) {
        for (AmazonMarketplace marketplace : values()) {
            if (marketplace.mObfuscatedId.equals(obfuscatedId)) {
                return marketplace.mLocale;
            }
        }
        return US.mLocale;
    }
}
