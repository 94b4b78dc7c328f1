// Stand-in for the metrics client's record priority (com.amazon.client.metrics).
package com.amazon.client.metrics;

public enum Priority {
    NORMAL,
    HIGH
}
