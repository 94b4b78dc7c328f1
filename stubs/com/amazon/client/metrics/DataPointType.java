// Stand-in for the metrics client's data point types (com.amazon.client.metrics): timer, counter, string.
package com.amazon.client.metrics;

public enum DataPointType {
    TI,
    CT,
    DV
}
