// Stand-in for the metrics client's device factory (com.amazon.client.metrics): recording an event writes
// its data points to the log (tag "Metrics") instead of sending them to a metrics service.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "Metrics";
    private static AndroidMetricsFactoryImpl sInstance;

    public static synchronized AndroidMetricsFactoryImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source, "single");
    }

    @Override
    public void record(MetricEvent event) {
        record(event, Priority.NORMAL);
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
        List<DataPoint> points = event.takeDataPoints();
        Log.i(TAG, priority + " " + event.getProgram() + "/" + event.getSource() + " " + points);
    }
}
