// Stand-in for the Samsung Health SDK com.samsung.android.sdk.healthdata.HealthPermissionManager (not served by
// Maven Central): checks and asks for access to data types. The user of this device grants what is asked;
// grants are kept in LocalHealthStore.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HealthPermissionManager {
    public enum PermissionType {
        READ, WRITE
    }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PermissionKey)) {
                return false;
            }
            PermissionKey k = (PermissionKey) o;
            return Objects.equals(dataType, k.dataType) && permissionType == k.permissionType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(dataType, permissionType);
        }
    }

    public static class PermissionResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }

    private final HealthDataStore store;

    public HealthPermissionManager(HealthDataStore store) {
        this.store = store;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        store.checkConnected();
        Map<PermissionKey, Boolean> result = new HashMap<>();
        for (PermissionKey key : keys) {
            result.put(key, LocalHealthStore.isGranted(key));
        }
        return result;
    }

    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        store.checkConnected();
        if (activity == null) {
            throw new IllegalArgumentException("An activity is needed to ask the user");
        }
        Map<PermissionKey, Boolean> result = new HashMap<>();
        for (PermissionKey key : keys) {
            LocalHealthStore.grant(key);
            result.put(key, LocalHealthStore.isGranted(key));
        }
        return new HealthResultHolder<>(new PermissionResult(result));
    }
}
