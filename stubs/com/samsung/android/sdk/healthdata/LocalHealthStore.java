// Part of the Samsung Health SDK stand-in (not served by Maven Central): the health records kept on this
// device, which a run or a test fills, and the read grants the user has given.
package com.samsung.android.sdk.healthdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalHealthStore {
    public static final String STEP_COUNT = "com.samsung.health.step_count";
    public static final String EXERCISE = "com.samsung.health.exercise";

    private static final Map<String, List<HealthData>> recordsByType = new HashMap<>();
    private static final Set<HealthPermissionManager.PermissionKey> granted = new HashSet<>();

    private LocalHealthStore() {
    }

    public static synchronized void insert(String dataType, HealthData record) {
        recordsByType.computeIfAbsent(dataType, k -> new ArrayList<>()).add(record);
    }

    /** A step count record: count steps between start and end (epoch milliseconds). */
    public static void addStepCount(long startTime, long endTime, int count) {
        HealthData d = new HealthData();
        d.putLong("start_time", startTime);
        d.putLong("end_time", endTime);
        d.putLong("time_offset", java.util.TimeZone.getDefault().getOffset(startTime));
        d.putInt("count", count);
        insert(STEP_COUNT, d);
    }

    /** An exercise record, e.g. type 1001 walking, 1002 running, 11007 cycling, 14001 swimming; distance in metres. */
    public static void addExercise(long startTime, long durationMillis, int exerciseType, float distanceMeters) {
        HealthData d = new HealthData();
        d.putLong("start_time", startTime);
        d.putLong("end_time", startTime + durationMillis);
        d.putLong("time_offset", java.util.TimeZone.getDefault().getOffset(startTime));
        d.putLong("duration", durationMillis);
        d.putInt("exercise_type", exerciseType);
        d.putFloat("distance", distanceMeters);
        insert(EXERCISE, d);
    }

    /** Forgets all records and grants. */
    public static synchronized void clear() {
        recordsByType.clear();
        granted.clear();
    }

    static synchronized List<HealthData> records(String dataType) {
        List<HealthData> list = recordsByType.get(dataType);
        return list == null ? new ArrayList<HealthData>() : new ArrayList<>(list);
    }

    static synchronized void grant(HealthPermissionManager.PermissionKey key) {
        granted.add(key);
    }

    static synchronized boolean isGranted(HealthPermissionManager.PermissionKey key) {
        return granted.contains(key);
    }
}
