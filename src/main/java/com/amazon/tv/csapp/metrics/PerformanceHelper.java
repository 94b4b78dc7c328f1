package com.amazon.tv.csapp.metrics;

import android.content.Context;

import com.amazon.tv.csapp.util.Logger;

import java.util.HashMap;

/**
 * Trapz button timing helper class.
 */
public class PerformanceHelper {
    private static PerformanceHelper helper;
    /**
     * Start times are keyed by metric name. Starting a metric again overwrites its earlier start
     * time.
     */
    private static final HashMap<String, Long> times = new HashMap<String, Long>();

    // Hide default constructor
    private PerformanceHelper() {
    }

    /**
     * Creates the helper instance and clears any recorded start times.
     *
     * @param context Context, only checked for null.
     */
    public static synchronized void initializeInstance(Context context) {
        // A second call or a null context is only logged. Either way the instance is replaced and
        // all pending start times are dropped.
        if (helper != null) {
            Logger.i("createInstance", "Trying to create a second instance");
        } else if (context == null) {
            Logger.i("createInstance", "Trying to create an instance with a null context");
        }

        times.clear();
        helper = new PerformanceHelper();
    }

    /**
     * Starts timing an event.
     *
     * @param metric The name of the event is timed
     */
    public static synchronized void start(final String metric) {
        // Calls made before initializeInstance are ignored.
        if (helper != null) {
            times.put(metric, System.currentTimeMillis());
        }
    }

    /**
     * Stops timing an event and logs the elapsed time.
     *
     * @param metric The name of the event is timed
     */
    public static synchronized void stop(final String metric) {
        // If the timer is on for the metric, remove its start time and log
        // the elapsed milliseconds
        if (helper != null && times.containsKey(metric)) {
            // The elapsed time is in wall-clock milliseconds. Removing the start time means a
            // second stop logs nothing.
            long diff = System.currentTimeMillis() - times.remove(metric);
            Logger.i("record", "Trapz " + metric + ":" + diff);
        }
    }
}
