// Stand-in for play-services-fitness com.google.android.gms.fitness.request.DataReadRequest (not served by
// Maven Central): an aggregated read of activity data over a time range, split into buckets of equal time.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> aggregatedDataTypes;
    private final List<DataType> aggregatedOutputTypes;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;

    private DataReadRequest(Builder b) {
        aggregatedDataTypes = Collections.unmodifiableList(new ArrayList<>(b.inputs));
        aggregatedOutputTypes = Collections.unmodifiableList(new ArrayList<>(b.outputs));
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        bucketMillis = b.bucketMillis;
    }

    /** The raw types read, in the order they were added. */
    public List<DataType> getAggregatedDataTypes() {
        return aggregatedDataTypes;
    }

    /** For each raw type, at the same position, the type it is aggregated into. */
    public List<DataType> getAggregatedOutputTypes() {
        return aggregatedOutputTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** Length of one bucket, 0 when the read is not bucketed (one bucket for the whole range). */
    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private final List<DataType> inputs = new ArrayList<>();
        private final List<DataType> outputs = new ArrayList<>();
        private long startMillis;
        private long endMillis;
        private long bucketMillis;

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            inputs.add(inputDataType);
            outputs.add(outputDataType);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public DataReadRequest build() {
            if (inputs.isEmpty()) {
                throw new IllegalStateException("Must add at least one data type (aggregated or detailed)");
            }
            if (startMillis <= 0 || endMillis < startMillis) {
                throw new IllegalStateException("Invalid start/end time: " + startMillis + " / " + endMillis);
            }
            return new DataReadRequest(this);
        }
    }
}
