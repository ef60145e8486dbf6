// Stand-in for play-services-fitness com.google.android.gms.fitness.data.Bucket (not served by Maven Central):
// one time interval of an aggregated read, with one data set per aggregate type asked for.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
    /** A bucket made by splitting the read's time range into equal intervals. */
    public static final int TYPE_TIME = 1;

    private final int bucketType;
    private final long startMillis;
    private final long endMillis;
    private final List<DataSet> dataSets = new ArrayList<>();

    Bucket(int bucketType, long startMillis, long endMillis) {
        this.bucketType = bucketType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    void add(DataSet dataSet) {
        dataSets.add(dataSet);
    }

    public int getBucketType() {
        return bucketType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** The data set of that type in this bucket, or null when the read did not ask for it. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet set : dataSets) {
            if (set.getDataType() == dataType) {
                return set;
            }
        }
        return null;
    }
}
