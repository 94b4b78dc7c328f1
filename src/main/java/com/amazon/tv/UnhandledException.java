package com.amazon.tv;

import android.util.Log;

/**
 * Where the library's catch-all handlers report exceptions they swallow.
 */
public final class UnhandledException {
    private UnhandledException() {
    }

    public static void onException(String tag, Throwable t) {
        Log.e(tag, "Unhandled exception", t);
    }
}
