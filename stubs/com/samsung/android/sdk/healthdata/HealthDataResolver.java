// Stand-in for the Samsung Health SDK com.samsung.android.sdk.healthdata.HealthDataResolver (not served by
// Maven Central): reads records of a data type from the health data on this device (LocalHealthStore).
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HealthDataResolver {
    public static class ReadRequest {
        private final String dataType;
        private final String[] properties;
        private final String startTimeProperty;
        private final long startTime;
        private final long endTime;

        private ReadRequest(Builder b) {
            dataType = b.dataType;
            properties = b.properties;
            startTimeProperty = b.startTimeProperty;
            startTime = b.startTime;
            endTime = b.endTime;
        }

        public static class Builder {
            private String dataType;
            private String[] properties;
            private String startTimeProperty;
            private long startTime;
            private long endTime;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            /** The properties each returned record holds; all of them when not set. */
            public Builder setProperties(String[] properties) {
                this.properties = properties == null ? null : properties.clone();
                return this;
            }

            /** Only records whose startTimeProperty lies in [startTime, endTime]. */
            public Builder setLocalTimeRange(String startTimeProperty, String timeOffsetProperty, long startTime, long endTime) {
                this.startTimeProperty = startTimeProperty;
                this.startTime = startTime;
                this.endTime = endTime;
                return this;
            }

            public ReadRequest build() {
                if (dataType == null) {
                    throw new IllegalStateException("No data type set");
                }
                return new ReadRequest(this);
            }
        }
    }

    public static class ReadResult implements Iterable<HealthData> {
        private List<HealthData> records;

        ReadResult(List<HealthData> records) {
            this.records = records;
        }

        @Override
        public Iterator<HealthData> iterator() {
            if (records == null) {
                throw new IllegalStateException("The result is closed");
            }
            return records.iterator();
        }

        public void close() {
            records = null;
        }
    }

    private final HealthDataStore store;

    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.store = store;
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        store.checkConnected();
        if (!LocalHealthStore.isGranted(new HealthPermissionManager.PermissionKey(request.dataType,
                HealthPermissionManager.PermissionType.READ))) {
            throw new SecurityException("No read permission for " + request.dataType);
        }
        List<HealthData> out = new ArrayList<>();
        for (HealthData record : LocalHealthStore.records(request.dataType)) {
            if (request.startTimeProperty != null) {
                long t = record.getLong(request.startTimeProperty);
                if (!record.has(request.startTimeProperty) || t < request.startTime || t > request.endTime) {
                    continue;
                }
            }
            HealthData copy = new HealthData();
            if (request.properties == null) {
                out.add(record);
                continue;
            }
            for (String p : request.properties) {
                if (record.has(p)) {
                    copy.put(p, record.get(p));
                }
            }
            out.add(copy);
        }
        return new HealthResultHolder<>(new ReadResult(Collections.unmodifiableList(out)));
    }
}
