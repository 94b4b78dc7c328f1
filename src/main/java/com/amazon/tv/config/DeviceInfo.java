/*
 * Works out the device model once, when the class loads, from two hex digits of the build serial,
 * and answers hardware questions from it. The static block builds the single instance that
 * getInstance returns. init(Context) must run before getEncryptedDeviceTypeId returns anything but
 * null. Each capability switch singles out DEVICE_148 and treats every other type alike, while
 * supportsOtherBtDevices is true for all.
 */
package com.amazon.tv.config;

import android.content.Context;
import android.os.Build;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.identity.auth.device.utils.DeviceTypeHelpers;

public class DeviceInfo {
    private static final String DEVICE_TYPE_SETTINGS_PREFIX = "com.amazon.dcp.dms_string_";
    private static final String DEVICE_TYPE_DEFAULT_VALUE = "UNKNOWN";
    private static final String TAG;
    private static final DeviceInfo sInstance;
    /**
     * Null from construction until init runs, and only init assigns it.
     */
    private String mEncryptedDeviceTypeId;
    private final DeviceType mDeviceType;
    /**
     * Each constant carries the numeric code read from the serial, and getDeviceTypeForId maps a
     * code back to its constant.
     */
    public enum DeviceType
    {
        DEVICE_148(148),
        BUELLER(144);

        private final int mId;

        DeviceType(int id)
        {
            mId = id;
        }

        public int getId()
        {
            return mId;
        }

        // Unknown ids fall back to BUELLER
        private static DeviceType getDeviceTypeForId(int id)
        {
            for (DeviceType type : values())
            {
                if (type.mId == id)
                {
                    return type;
                }
            }
            return BUELLER;
        }
    }

    static
    {
        TAG = DeviceInfo.class.getSimpleName();
        // Built after TAG is set, so the constructor runs during class initialization. Any
        // exception it throws reaches callers as ExceptionInInitializerError on first use of
        // DeviceInfo.
        sInstance = new DeviceInfo();
    }

    private DeviceInfo()
    {
        mEncryptedDeviceTypeId = null;
        // Reads characters 2 and 3 of the serial as one hex byte: "94" gives 0x94 = 148
        // (DEVICE_148) and "90" gives 144 (BUELLER). The serial needs at least four characters,
        // and those two must be hex digits, or substring or parseInt throws.
        int deviceCode = Integer.parseInt(Build.SERIAL.substring(2, 4), 16);
        mDeviceType = DeviceType.getDeviceTypeForId(deviceCode);
    }

    public static DeviceInfo getInstance()
    {
        return sInstance;
    }

    public void init(Context context)
    {
        SettingsCache.setContext(context.getApplicationContext());
        mEncryptedDeviceTypeId = DeviceTypeHelpers.getCentralDeviceType(context);

    }

    public boolean isLowPerformance()
    {
        boolean result = false;
        switch (this.getDeviceType())
        {
            // No break follows, so control falls into default, which only breaks. The result stays
            // true for DEVICE_148 and false for every other type.
            case DEVICE_148:
                result = true;
            default:
                break;
        }
        return result;
    }

    public boolean isLowMemory()
    {
        switch (this.getDeviceType())
        {
            case DEVICE_148:
                return true;
            default:
                return false;
        }
    }

    public boolean supportsOtherBtDevices()
    {
        return true;
    }

    public DeviceType getDeviceType()
    {
        return mDeviceType;
    }

    public String getEncryptedDeviceTypeId() {
        return mEncryptedDeviceTypeId;
    }

    public boolean hasOpticalAudio()
    {
        switch (this.getDeviceType())
        {
            case DEVICE_148:
                return false;

            default:
                return true;
        }
    }

    public int getPairingTimeout()
    {
        switch (this.getDeviceType())
        {
            case DEVICE_148:
                // DEVICE_148 gets twice the value returned for every other type.
                return 10;

            default:
                return 5;
        }
    }

    /**
     * Does the device has external storage i.e., SD card?
     *
     * @return true if the device has external storage.
     */
    public boolean hasExternalStorage()
    {
        switch (this.getDeviceType())
        {
            case DEVICE_148:
                return false;

            default:
                return true;
        }
    }

}
