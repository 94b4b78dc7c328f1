// Stand-in for the device's account manager (sign-in, com.amazon.identity.*): the device has one registered
// account, and this gives its directed id.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class RegisteredAccount {
    static final String DIRECTED_ID = "amzn1.account.STANDIN";

    public static String getAccount(Context context) {
        return DIRECTED_ID;
    }
}
