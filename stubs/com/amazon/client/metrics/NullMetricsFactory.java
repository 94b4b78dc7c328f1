// Stand-in for the metrics client's no-op factory (com.amazon.client.metrics): its events work, and
// recording one drops its counters and timers without writing them anywhere.
package com.amazon.client.metrics;

public class NullMetricsFactory implements MetricsFactory {
    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source, "single");
    }

    @Override
    public void record(MetricEvent event) {
        event.takeDataPoints();
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
        event.takeDataPoints();
    }
}
