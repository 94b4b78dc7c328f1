// Stand-in for the sign-in library's authentication method (com.amazon.identity.auth.device.api): the account
// (null: the registered one) and the type that AuthenticatedURLConnection signs requests for.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethod {
    final Context mContext;
    final String mDirectedId;
    final AuthenticationType mType;

    AuthenticationMethod(Context context, String directedId, AuthenticationType type) {
        mContext = context;
        mDirectedId = directedId;
        mType = type;
    }
}
