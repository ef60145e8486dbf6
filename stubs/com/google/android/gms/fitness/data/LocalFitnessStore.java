// Part of the play-services-fitness stand-in (not served by Maven Central): the activity data recorded on this
// device, which a run or a test fills, and the aggregation that HistoryClient.readData answers from it.
package com.google.android.gms.fitness.data;

import com.google.android.gms.fitness.request.DataReadRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class LocalFitnessStore {
    /** Stream identifier of the points added without one: recorded by the device's sensors. */
    public static final String DEVICE_STREAM = "derived:com.google.android.gms:device";
    /** Stream identifier of points a user typed in by hand. */
    public static final String USER_INPUT_STREAM = "raw:com.google.android.apps.fitness:user_input";

    private static final class Record {
        final DataType type;
        final long start;
        final long end;
        final String stream;
        final Number value;

        Record(DataType type, long start, long end, String stream, Number value) {
            this.type = type;
            this.start = start;
            this.end = end;
            this.stream = stream;
            this.value = value;
        }
    }

    private static final List<Record> records = new ArrayList<>();

    private LocalFitnessStore() {
    }

    /** Records one raw value (steps, metres, kcal or an activity code) of a raw type over [start, end). */
    public static synchronized void add(DataType type, long startMillis, long endMillis, String streamIdentifier, Number value) {
        if (type.getFields().size() != 1 || endMillis < startMillis) {
            throw new IllegalArgumentException("not a raw type or an empty interval: " + type);
        }
        records.add(new Record(type, startMillis, endMillis, streamIdentifier, value));
    }

    public static void addSteps(long startMillis, long endMillis, int steps) {
        add(DataType.TYPE_STEP_COUNT_DELTA, startMillis, endMillis, DEVICE_STREAM, steps);
    }

    public static void addDistance(long startMillis, long endMillis, float meters) {
        add(DataType.TYPE_DISTANCE_DELTA, startMillis, endMillis, DEVICE_STREAM, meters);
    }

    /** An activity segment, e.g. 7 walking, 8 running, 1 biking, 82 swimming. */
    public static void addActivitySegment(long startMillis, long endMillis, int activity) {
        add(DataType.TYPE_ACTIVITY_SEGMENT, startMillis, endMillis, DEVICE_STREAM, activity);
    }

    public static synchronized void clear() {
        records.clear();
    }

    /**
     * The buckets of an aggregated read. A record belongs to the bucket its start falls in; buckets without any
     * record of the asked types are left out. In each bucket every asked type gets a data set: deltas are summed
     * per source, activity segments give one summary point per source and activity (activity, total duration in
     * milliseconds, number of segments).
     */
    public static synchronized List<Bucket> read(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long size = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (size <= 0) {
            size = Math.max(1, end - start);
        }
        List<DataType> inputs = request.getAggregatedDataTypes();
        List<DataType> outputs = request.getAggregatedOutputTypes();

        TreeMap<Long, List<Record>> byBucket = new TreeMap<>();
        for (Record r : records) {
            if (r.start >= start && r.start < end && inputs.contains(r.type)) {
                byBucket.computeIfAbsent((r.start - start) / size, k -> new ArrayList<>()).add(r);
            }
        }

        List<Bucket> buckets = new ArrayList<>();
        for (Map.Entry<Long, List<Record>> entry : byBucket.entrySet()) {
            long bucketStart = start + entry.getKey() * size;
            Bucket bucket = new Bucket(Bucket.TYPE_TIME, bucketStart, Math.min(bucketStart + size, end));
            for (int i = 0; i < inputs.size(); i++) {
                bucket.add(aggregate(inputs.get(i), outputs.get(i), entry.getValue()));
            }
            buckets.add(bucket);
        }
        return buckets;
    }

    private static DataSet aggregate(DataType input, DataType output, List<Record> bucketRecords) {
        Map<String, List<Record>> groups = new LinkedHashMap<>();
        for (Record r : bucketRecords) {
            if (r.type == input) {
                String key = input == DataType.TYPE_ACTIVITY_SEGMENT ? r.stream + "\n" + r.value.intValue() : r.stream;
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
            }
        }
        DataSet set = new DataSet(output);
        for (List<Record> group : groups.values()) {
            long first = Long.MAX_VALUE;
            long last = Long.MIN_VALUE;
            double sum = 0;
            long duration = 0;
            for (Record r : group) {
                first = Math.min(first, r.start);
                last = Math.max(last, r.end);
                sum += r.value.doubleValue();
                duration += r.end - r.start;
            }
            DataPoint point = new DataPoint(output, first, last, group.get(0).stream);
            if (input == DataType.TYPE_ACTIVITY_SEGMENT) {
                point.setValue(Field.FIELD_ACTIVITY, group.get(0).value.intValue());
                point.setValue(Field.FIELD_DURATION, (int) duration);
                point.setValue(Field.FIELD_NUM_SEGMENTS, group.size());
            } else {
                Field field = output.getFields().get(0);
                point.setValue(field, field.getFormat() == Field.FORMAT_FLOAT ? (Number) (float) sum : (Number) (int) Math.round(sum));
            }
            set.add(point);
        }
        return set;
    }
}
