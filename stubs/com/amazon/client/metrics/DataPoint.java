// Stand-in for the metrics client's data point (com.amazon.client.metrics): a name, a value and its type.
package com.amazon.client.metrics;

public class DataPoint {
    private final String mName;
    private final String mValue;
    private final DataPointType mType;

    public DataPoint(String name, String value, DataPointType type) {
        mName = name;
        mValue = value;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public DataPointType getType() {
        return mType;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue + " (" + mType + ")";
    }
}
