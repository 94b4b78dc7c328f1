// Stand-in for the sign-in library's authenticated connection (com.amazon.identity.auth.device.api): a plain
// HttpURLConnection, opened only for the registered account; another account has no credentials.
package com.amazon.identity.auth.device.api;

import com.amazon.identity.auth.request.NoCredentialsException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AuthenticatedURLConnection {
    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        String account = RegisteredAccount.getAccount(method.mContext);
        if (method.mDirectedId != null && !method.mDirectedId.equals(account)) {
            throw new NoCredentialsException("No credentials for account " + method.mDirectedId);
        }
        return (HttpURLConnection) url.openConnection();
    }
}
