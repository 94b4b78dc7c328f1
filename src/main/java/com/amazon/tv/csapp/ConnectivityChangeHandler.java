/*
 * Listens for connectivity broadcasts and copies what they report into the shared CSAppSettings
 * network-connected flag. Each broadcast's NetworkInfo extra supplies a state string, which is
 * checked against the system's current active network before the flag changes.
 */
package com.amazon.tv.csapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

public class ConnectivityChangeHandler extends BroadcastReceiver {

    /**
     * Both fields live on the receiver instance, so a broadcast with no extras leaves state at the
     * value from an earlier call on this instance, or null.
     */
    private NetworkInfo nwInfo;
    private String state = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.i(this, "Receiver called from intent action: " + intent.getAction());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Bundle extras = intent.getExtras();
        if (extras!= null) {
            nwInfo = (NetworkInfo)extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
            state = nwInfo.getState().toString();
        } else{
            Logger.i(this,"NetworkInfo no extras");
        }

        CSAppSettings settings = CSAppSettings.getInstance();
        if(settings != null) {
            // The flag is cleared only when the broadcast says DISCONNECTED and no other network
            // is active; any other state, such as CONNECTING, leaves it unchanged.
            if ("DISCONNECTED".equals(state) && activeNetwork == null) {
                Logger.i(this, "Current network state suggests that network is disconnected.");
                settings.setNetworkConnected(false);
          }
            if ("CONNECTED".equals(state)) {
               Logger.i(this, "Current network state suggests that network is connected again");
               settings.setNetworkConnected(true);
            }
        } else {
            Logger.w(this, "CSAppSettings is null, ignoring network change state - " + state);
        }
    }
}
