/*
 * Keeps one pending metric event per cleaned-up name, lets callers add counters and timers to it,
 * and sends it through the metrics factory when it is recorded. createHelperInstance builds the
 * single instance, and getHelperInstance returns null until that first call. Events come from
 * createMetric, either called directly or on demand by increments and timer starts. Each event is
 * tagged with marketplace, country and device dimensions. Once recorded, an event is removed from
 * the table, so the next use of the same name starts a fresh event. The constructor starts a
 * periodic reporter, and finish shuts it down.
 */
package com.amazon.tv.csapp.metrics;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.NullMetricsFactory;
import com.amazon.client.metrics.PeriodicMetricReporter;
import com.amazon.client.metrics.PeriodicMetricReporterImpl;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *
 * Logs metrics to be used for operating health KPI and Retention and Page views.
 */
public class MetricsHelper {

    /**
     * Program and source names are passed both to the periodic reporter and to every tracked event
     * it creates.
     */
    private static final String PROGRAM_NAME = "CSApp";
    private static final String SOURCE_NAME = "CSAppMetrics";
    /**
     * REPORT_PERIOD with TIME_UNIT gives the periodic reporter a period of 1 hour.
     */
    private static final int REPORT_PERIOD = 1;
    private static final TimeUnit TIME_UNIT = TimeUnit.HOURS;

    private MetricsFactory metricsFactory;

    /**
     * Pending events keyed by cleaned-up name; an entry stays until recordMetric, recordFAQMetric
     * or recordAllMetrics removes it, and createMetric overwrites any entry with the same name.
     */
    private HashMap<String, MetricEvent> metricTable;
    //TODO check if review should be done on this.
    private PeriodicMetricReporter metricReporter;

    /**
     * Written only under lock in createHelperInstance; volatile so getHelperInstance on another
     * thread sees the fully built instance.
     */
    private static volatile MetricsHelper helper;

    private static Object lock = new Object();

    private MetricsHelper(MetricsFactory factory) {

        Logger.d(this, "Creating an instance of MetricsHelper.");
        metricTable = new HashMap<String, MetricEvent>();
        metricsFactory = factory;
        // The reporter starts recording as soon as the helper is constructed, before any event
        // exists.
        metricReporter = new PeriodicMetricReporterImpl(metricsFactory, PROGRAM_NAME, SOURCE_NAME);
        metricReporter.startRecordingPeriodically(REPORT_PERIOD, TIME_UNIT);

    }

    public static MetricsHelper getHelperInstance() {
        return helper;
    }

    /**
     * Later calls return the first instance and ignore their context; a null context builds the
     * helper over NullMetricsFactory instead of the Android factory.
     */
    public static MetricsHelper createHelperInstance(Context context) {
        synchronized (lock) {
            if (helper == null) {
                if (context == null) {
                    helper = new MetricsHelper(new NullMetricsFactory());
                } else {
                    //This should be just an instance of the factory and the reporter instance ideally. The Environment should be set at record time.
                    helper = new MetricsHelper(AndroidMetricsFactoryImpl.getInstance(context));
                }
            }
        }
        return helper;
    }

    /**
     * The new event replaces any pending event of the same name in the table, so counts or timers
     * held by the replaced event are never recorded.
     */
    public MetricEvent createMetric(String name) {
        final String metricName = validateName(name);
        Logger.d(this, "Creating a metric event - Name:" + metricName);
        MetricEvent event = metricReporter.createTrackedMetricEvent(PROGRAM_NAME, SOURCE_NAME);
        event.addString("Marketplace", CSAppSettings.getRealm());
        event.addString("MarketplaceID", CSAppSettings.getPFM());
        event.addString("countryOfResidence", CSAppSettings.getCOR());
        event.addString("deviceType", CSAppSettings.getEncryptedDeviceTypeId());

        Logger.d(this, "MetricEvent : " + event.toString());
        metricTable.put(metricName, event);
        return event;
    }


    public void incrementMetric(String name) {
        // validateName leaves no spaces or ampersands, so running it here and again in the
        // two-argument overload yields the same key.
        incrementMetric(validateName(name), 1);
    }

    public void incrementMetric(String name, int incrementBy) {
        final String metricName = validateName(name);
        MetricEvent event = createIfNotExist(metricName);
        Logger.d(this, "Incrementing metric name " + metricName);
        // The cleaned-up name is used both as the table key and as the counter name inside the
        // event.
        event.incrementCounter(metricName, incrementBy);
    }

    public void incrementAndRecord(String name) {
        incrementAndRecord(validateName(name), 1);
    }

    public void incrementAndRecord(String name, int incrementBy) {
        final String metricName = validateName(name);
        MetricEvent event = createIfNotExist(metricName);
        Logger.d(this, "Incrementing metric name " + metricName);
        event.incrementCounter(metricName, incrementBy);
        // Recording removes the event from the table, so the next increment of this name starts a
        // new event.
        recordMetric(metricName);
    }

    public void startTiming(String metricName) {
        final String metricNameValidated = MetricsHelper.getHelperInstance().validateName(metricName);
        Logger.d(this, "Start timer for metric name " + metricNameValidated);
        MetricEvent event = createIfNotExist(metricNameValidated);
        event.startTimer(metricNameValidated);
    }

    public void stopTiming(String metricName) {
        final String metricNameValidated = MetricsHelper.getHelperInstance().validateName(metricName);
        // A stop with no pending event of that name is ignored rather than creating one.
        if (metricExists(metricNameValidated)) {
            Logger.d(this, "Stop timer for metric name " + metricNameValidated);
            MetricEvent event = metricTable.get(metricNameValidated);
            event.stopTimer(metricNameValidated);
        }
    }

    private boolean metricExists(String name) {
        final String metricName = validateName(name);
        return metricTable.containsKey(metricName);
    }

    private MetricEvent createIfNotExist(String name) {
        final String metricName = validateName(name);
        MetricEvent event = metricTable.get(metricName);
        if (event == null) {
            // createMetric stores the new event in the table, and the event is then read back from
            // the table rather than taken from the return value.
            createMetric(metricName);
            synchronized (metricTable) {
                event = metricTable.get(metricName);
            }
        }
        return event;
    }

    public void recordAllMetrics() {
        Logger.d(this, "Recording metrics count " + metricTable.size());
        for (String name : metricTable.keySet()) {
            metricsFactory.record(metricTable.get(name));
        }
        // Clearing after the loop drops every sent event, so the table stays empty until the next
        // increment or timer start.
        metricTable.clear();
    }

    public void recordMetric(String name) {
        final String metricName = validateName(name);
        if (metricExists(metricName)) {
            Logger.d(this, "Recording metrics name " + metricName);
            // remove both hands the event to record and drops it from the table.
            metricsFactory.record(metricTable.remove(metricName));
        }
    }

    public void recordFAQMetric(String name) {
        final String metricName = validateName(name);
        if (metricExists(metricName)) {
            List<DataPoint> dps = metricTable.get(metricName).getAsDataPoints();
            for (DataPoint dp : dps) {
                // Only timer data points are checked; the event is sent only when a timer value is
                // above 4000, otherwise it stays pending.
                if (dp.getType().toString().equals(DataPointType.TI.toString())) {
                    if (Double.parseDouble(dp.getValue()) > 4000D) {
                        Logger.d(this, "Recording faq metrics name " + metricName);
                        metricsFactory.record(metricTable.remove(metricName));
                    }
                }
            }
        }
    }

    public void finish(){
        Logger.d(this,"Shutting down the prediodic metric reporter.");
        // Stops only the periodic reporter; events still in the table are not sent by this call.
        metricReporter.shutdown();
    }

    /**
     * Logs each data point of a pending event at info level without recording or removing it.
     */
    public void printMetric(String name) {
        final String metricName = validateName(name);
        if (metricExists(metricName)) {
            Logger.i(this, "Printing metrics name " + metricName);
            List<DataPoint> dps = metricTable.get(metricName).getAsDataPoints();
            for (DataPoint dp : dps) {
                Logger.i(this, " Name " + dp.getName() + " Value " + dp.getValue() + " Type " + dp.getType());
            }
        }
    }

    /**
     * Replaces each space with an underscore and each ampersand with "and", so "Help & FAQ"
     * becomes "Help_and_FAQ"; null is returned as null.
     */
    public String validateName(String value) {
        return value != null ? value.replaceAll(" ", "_").replaceAll("&", "and") : null;
    }

}
