// Stand-in for the sign-in library's authentication method factory (com.amazon.identity.auth.device.api):
// methods for a given account, or for the registered account when none is given.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {
    private final Context mContext;
    private final String mDirectedId;

    public AuthenticationMethodFactory(Context context) {
        this(context, null);
    }

    public AuthenticationMethodFactory(Context context, String directedId) {
        mContext = context;
        mDirectedId = directedId;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(mContext, mDirectedId, type);
    }
}
