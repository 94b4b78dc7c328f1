// Stand-in for the analytics library's media measurement (com.adobe.adms.mediameasurement): it logs each
// media call with its settings, and the time played when a media item is stopped or closed.
package com.adobe.adms.mediameasurement;

import android.util.Log;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ADMS_MediaMeasurement {
    private static final String TAG = "ADMS_MediaMeasurement";
    private static ADMS_MediaMeasurement sInstance;

    public Hashtable<String, Object> contextDataMapping;
    public String trackMilestones;
    public boolean segmentByMilestones;
    public boolean segmentByOffsetMilestones;

    private String mTrackEvents;
    private final Map<String, Double> mPlayStart = new HashMap<String, Double>();

    public static synchronized ADMS_MediaMeasurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_MediaMeasurement();
        }
        return sInstance;
    }

    public void track(String events) {
        mTrackEvents = events;
        Log.i(TAG, "track " + events + ", milestones " + trackMilestones + ", mapping " + contextDataMapping);
    }

    public synchronized void open(String name, double length, String playerName) {
        Log.i(TAG, "open " + name + ", length " + length + ", player " + playerName + ", events " + mTrackEvents);
    }

    public synchronized void play(String name, double offset) {
        mPlayStart.put(name, offset);
        Log.i(TAG, "play " + name + " at " + offset);
    }

    public synchronized void stop(String name, double offset) {
        Double start = mPlayStart.remove(name);
        Log.i(TAG, "stop " + name + " at " + offset + (start != null ? ", played " + (offset - start) : ""));
    }

    public synchronized void close(String name) {
        mPlayStart.remove(name);
        Log.i(TAG, "close " + name);
    }
}
