/*
 * Records timer and counter metrics for the CSApp program through one static MetricsFactory. init
 * or set must run first to supply the factory. Each public record method then hands its values to
 * an AsyncTask, which builds a MetricEvent for the given source, adds one timer or counter, and
 * records it at high priority.
 */
package com.amazon.tv.csapp.util;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;

public class MetricsUtil {

    private static final String APP_NAME = "CSApp";

    private static final long NANOS_PER_MILLI = 1000000;

    /**
     * Every record call shares this field; init fills it only when it is empty, while set always
     * replaces it.
     */
    private static MetricsFactory mMetricsFactory;

    public static void init(final Context context) {
        if(mMetricsFactory == null){
            mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
            Logger.d(MetricsUtil.class, "Initializing metrics factory");
        }
    }

    public static void set( final MetricsFactory metricsFactory) {
        mMetricsFactory = metricsFactory;
    }

    private static MetricEvent createMetric(final String source) {
        return mMetricsFactory.createMetricEvent(APP_NAME, source);
    }

    private static void record(MetricEvent metricEvent) {
        mMetricsFactory.record(metricEvent, Priority.HIGH);
        Logger.d(MetricsUtil.class, "Recording metric: Program =" + metricEvent.getProgram() + " Source = "
                + metricEvent.getSource() + " Metric name = " + metricEvent.getMetricEventType());
    }

    public static void recordTimerMetric(final String sourceName, final String metricName, long startTimeInNano) {
        Logger.d(MetricsUtil.class, "Recording Timer metric : " + sourceName + ":" + metricName);
        // A negative start time means there is no start, so nothing is recorded.
        if(startTimeInNano >=0){
            long duration = System.nanoTime() - startTimeInNano;
            recordDurationMetric(sourceName, metricName, duration);
        }
    }

    public static void recordDurationMetric(final String sourceName, final String metricName, long durationInNano) {
        Logger.d(MetricsUtil.class, "Recording Duration metric : " + sourceName + ":" + metricName);
        if(durationInNano >=0) {
            new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    // Parameters arrive boxed as Object in the order given to execute (source,
                    // metric name, then a Long duration), so these casts depend on that order.
                    String sourceName = (String) params[0];
                    String metricName = (String) params[1];
                    long duration = (Long) params[2];

                    MetricEvent me = createMetric(sourceName);
                    me.addTimer(metricName, duration);
                    record(me);
                    return null;
                }
            }.execute(sourceName, metricName, durationInNano / NANOS_PER_MILLI);
        }
    }

    public static void recordCounterMetric(final String sourceName, final String metricName, final int count){
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                String sourceName = (String) params[0];
                String metricName = (String) params[1];
                // execute boxed count as an Integer. Counters get no sign check, so zero or
                // negative counts are recorded as given.
                int count = (Integer) params[2];

                MetricEvent me = createMetric(sourceName);
                me.addCounter(metricName, count);
                record(me);
                return null;
            }
        }.execute(sourceName, metricName, count);
    }

    /**
     * Counts one occurrence, the same as passing a count of 1.
     */
    public static void recordCounterMetric(final String sourceName, final String metricName) {
        recordCounterMetric(sourceName, metricName, 1);
    }
}
