// Stand-in for play-services-fitness com.google.android.gms.fitness.data.DataSet (not served by Maven
// Central): the data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    void add(DataPoint point) {
        dataPoints.add(point);
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }
}
