// Stand-in for the metrics client's event (com.amazon.client.metrics): it holds its counters, timers (in ms)
// and strings. Recording writes them out and clears counters and timers, so nothing is sent twice.
package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final String mType;
    private final Map<String, Double> mCounters = new LinkedHashMap<String, Double>();
    private final Map<String, Double> mTimers = new LinkedHashMap<String, Double>();
    private final Map<String, String> mStrings = new LinkedHashMap<String, String>();
    private final Map<String, Long> mTimerStarts = new LinkedHashMap<String, Long>();

    MetricEvent(String program, String source, String type) {
        mProgram = program;
        mSource = source;
        mType = type;
    }

    public String getProgram() {
        return mProgram;
    }

    public String getSource() {
        return mSource;
    }

    /** "single" for an event from a factory, "periodic" for one tracked by a periodic reporter. */
    public String getMetricEventType() {
        return mType;
    }

    public synchronized void addString(String name, String value) {
        mStrings.put(name, value);
    }

    public synchronized void addCounter(String name, double value) {
        mCounters.put(name, value);
    }

    public synchronized void incrementCounter(String name, double value) {
        Double current = mCounters.get(name);
        mCounters.put(name, (current == null ? 0 : current) + value);
    }

    /** Adds the time to the timer's total. */
    public synchronized void addTimer(String name, double milliseconds) {
        Double current = mTimers.get(name);
        mTimers.put(name, (current == null ? 0 : current) + milliseconds);
    }

    public synchronized void startTimer(String name) {
        mTimerStarts.put(name, System.nanoTime());
    }

    /** Adds the time since startTimer to the timer; a timer not started is left alone. */
    public synchronized void stopTimer(String name) {
        Long start = mTimerStarts.remove(name);
        if (start != null) {
            addTimer(name, (System.nanoTime() - start) / 1000000.0);
        }
    }

    public synchronized List<DataPoint> getAsDataPoints() {
        List<DataPoint> points = new ArrayList<DataPoint>();
        for (Map.Entry<String, Double> e : mCounters.entrySet()) {
            points.add(new DataPoint(e.getKey(), String.valueOf(e.getValue()), DataPointType.CT));
        }
        for (Map.Entry<String, Double> e : mTimers.entrySet()) {
            points.add(new DataPoint(e.getKey(), String.valueOf(e.getValue()), DataPointType.TI));
        }
        for (Map.Entry<String, String> e : mStrings.entrySet()) {
            points.add(new DataPoint(e.getKey(), e.getValue(), DataPointType.DV));
        }
        return points;
    }

    synchronized boolean hasMeasurements() {
        return !mCounters.isEmpty() || !mTimers.isEmpty();
    }

    /** Gives the data points to record and clears the counters and timers; the strings stay. */
    synchronized List<DataPoint> takeDataPoints() {
        List<DataPoint> points = getAsDataPoints();
        mCounters.clear();
        mTimers.clear();
        return points;
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " " + getAsDataPoints();
    }
}
