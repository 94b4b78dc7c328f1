// Stand-in for the metrics client's periodic reporter interface (com.amazon.client.metrics).
package com.amazon.client.metrics;

import java.util.concurrent.TimeUnit;

public interface PeriodicMetricReporter {
    MetricEvent createTrackedMetricEvent(String program, String source);

    void startRecordingPeriodically(long period, TimeUnit unit);

    void shutdown();
}
