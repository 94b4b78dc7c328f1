// Stand-in for the metrics client's periodic reporter (com.amazon.client.metrics): every period it records,
// through its factory, the tracked events that hold counters or timers, and stops tracking the others.
package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeriodicMetricReporterImpl implements PeriodicMetricReporter {
    private final MetricsFactory mFactory;
    private final String mProgram;
    private final String mSource;
    private final List<MetricEvent> mTracked = new ArrayList<MetricEvent>();
    private ScheduledExecutorService mExecutor;

    public PeriodicMetricReporterImpl(MetricsFactory factory, String program, String source) {
        mFactory = factory;
        mProgram = program;
        mSource = source;
    }

    @Override
    public synchronized MetricEvent createTrackedMetricEvent(String program, String source) {
        MetricEvent event = new MetricEvent(program, source, "periodic");
        mTracked.add(event);
        return event;
    }

    @Override
    public synchronized void startRecordingPeriodically(long period, TimeUnit unit) {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "PeriodicMetricReporter-" + mProgram + "-" + mSource);
            t.setDaemon(true);
            return t;
        });
        mExecutor.scheduleAtFixedRate(this::report, period, period, unit);
    }

    @Override
    public synchronized void shutdown() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    synchronized void report() {
        for (Iterator<MetricEvent> it = mTracked.iterator(); it.hasNext(); ) {
            MetricEvent event = it.next();
            if (event.hasMeasurements()) {
                mFactory.record(event);
            } else {
                it.remove();
            }
        }
    }
}
