// Stand-in for the sign-in library's device type helper (com.amazon.identity.auth.device.utils): the device
// type id is the name of the type DeviceInfo reads from the serial, e.g. "BUELLER".
package com.amazon.identity.auth.device.utils;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;

public class DeviceTypeHelpers {
    public static String getCentralDeviceType(Context context) {
        return DeviceInfo.getInstance().getDeviceType().name();
    }
}
