/*
 * Shows a modal alert saying the network is unavailable, with the support URL from
 * MarketplaceHelper filled into the message format. Dismiss just cancels the dialog. Network
 * settings opens the Wi-Fi picker and then cancels it. Every call builds and shows a fresh dialog.
 */
package com.amazon.tv.csapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.amazon.tv.csapp.util.MarketplaceHelper;

public class NetworkDroppedDialog {
    
    public static void show(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(R.string.no_network_dialog);
        
        String url = MarketplaceHelper.getSupportUrl();
        // The no_network string is used as a format string, and the URL fills its placeholder.
        alertDialogBuilder.setMessage(String.format(context.getResources().getString(R.string.no_network), url));

        alertDialogBuilder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton(R.string.network_settings, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Intent wifiSettingsIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                // FLAG_ACTIVITY_NEW_TASK lets the picker start even when the given context is not
                // an Activity.
                wifiSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(wifiSettingsIntent);

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
