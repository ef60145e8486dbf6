// A plain in-memory stand-in for Realm's io.realm.RealmObjectSchema (Realm's native core only loads on
// Android devices): the fields (name and Java type) of one class of a Realm's schema.
package io.realm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private static final Set<Class<?>> SIMPLE_TYPES = new HashSet<>(Arrays.<Class<?>>asList(
            String.class, short.class, Short.class, int.class, Integer.class, long.class, Long.class,
            byte.class, Byte.class, float.class, Float.class, double.class, Double.class,
            boolean.class, Boolean.class, Date.class, byte[].class));

    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** Adds a field of one of the types that Realm stores as a value (text, number, boolean, date, bytes). */
    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (!SIMPLE_TYPES.contains(fieldType)) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }

    public synchronized RealmObjectSchema removeField(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        fields.remove(fieldName);
        return this;
    }

    public synchronized boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public synchronized Set<String> getFieldNames() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(fields.keySet()));
    }
}
