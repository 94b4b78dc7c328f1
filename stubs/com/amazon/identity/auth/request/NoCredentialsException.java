// Stand-in for the sign-in library's missing-credentials error (com.amazon.identity.auth.request): thrown by
// AuthenticatedURLConnection when the account asked for is not the registered one.
package com.amazon.identity.auth.request;

import java.io.IOException;

public class NoCredentialsException extends IOException {
    public NoCredentialsException(String message) {
        super(message);
    }
}
