// Stand-in for play-services-fitness com.google.android.gms.fitness.data.DataPoint (not served by Maven
// Central): the field values of one data type over a time interval, from one source.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final DataSource originalDataSource;
    private final Map<Field, Value> values = new HashMap<>();

    DataPoint(DataType dataType, long startMillis, long endMillis, String streamIdentifier) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.originalDataSource = new DataSource(streamIdentifier);
    }

    void setValue(Field field, Number value) {
        values.put(field, new Value(field.getFormat(), value));
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public DataSource getOriginalDataSource() {
        return originalDataSource;
    }

    public Value getValue(Field field) {
        Value v = values.get(field);
        if (v == null) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataType.getName());
        }
        return v;
    }
}
