// Stand-in for the device's network monitor (com.amazon.bueller.netmonapi.NetMon): the connection state is
// what Android's ConnectivityManager reports for the active network; checkConnectivity only logs.
package com.amazon.bueller.netmonapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetMon {
    private static final String TAG = "NetMon";

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    public enum NagBehavior {
        SUPPRESS,
        SHOW_ALWAYS
    }

    public static ConnectionState getLastKnownConnectionState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /** No dialog is shown: a lost connection is logged, as a warning when the caller asks to always be told. */
    public static void checkConnectivity(Context context, NagBehavior nagBehavior) {
        ConnectionState state = getLastKnownConnectionState(context);
        if (state != ConnectionState.CONNECTED) {
            if (nagBehavior == NagBehavior.SHOW_ALWAYS) {
                Log.w(TAG, "No network connection: " + state);
            } else {
                Log.i(TAG, "No network connection: " + state);
            }
        }
    }
}
