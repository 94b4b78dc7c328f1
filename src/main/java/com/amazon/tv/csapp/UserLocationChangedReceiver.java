package com.amazon.tv.csapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.csapp.util.Logger;
import com.amazon.tv.util.UserLocationManager;

/**
 * Receiver to handle changes to user location. Falls back to fetching from MAP only if the user location cannot be determined from the broadcast.
 *
 */
public class UserLocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(this, "Received broadcast for UserLocationChangedReceiver");
        UserLocationManager userLocationManager = UserLocationManager.getInstance();
        // Any location carried by the broadcast is used first. fetchFromMAP runs only when the
        // handler returns false.
        if (!userLocationManager.handleUserLocationChangedBroadcast(intent)) {
            userLocationManager.fetchFromMAP();
        }

    }
}
