// Stand-in for the analytics library's measurement (com.adobe.adms.measurement.ADMS_Measurement): it keeps
// and logs the report suite and server it is configured with.
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

public class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement sInstance;
    private String mReportSuiteIds;
    private String mTrackingServer;

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        mReportSuiteIds = reportSuiteIds;
        mTrackingServer = trackingServer;
        Log.i(TAG, "configured: report suites " + mReportSuiteIds + ", server " + mTrackingServer);
    }
}
