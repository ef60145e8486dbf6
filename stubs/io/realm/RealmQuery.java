// A plain in-memory stand-in for Realm's io.realm.RealmQuery (Realm's native core only loads on Android
// devices): conditions on the fields of one model class, read by field name from the stored objects,
// and an optional sort. As in Realm, a field name that the class lacks, or a value of another type
// than the field's, is refused with an IllegalArgumentException.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E> {

    /** One condition: the field, whether it must equal or differ from the value, and the value. */
    private static final class Condition {
        final Field field;
        final boolean equal;
        final Object value;

        Condition(Field field, boolean equal, Object value) {
            this.field = field;
            this.equal = equal;
            this.value = value;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        realm.store.register(clazz);
    }

    private RealmQuery(RealmQuery<E> other) {
        this.realm = other.realm;
        this.clazz = other.clazz;
        this.conditions.addAll(other.conditions);
        this.sortField = other.sortField;
        this.sortOrder = other.sortOrder;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, "STRING", true, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, "INTEGER", true, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, "BOOLEAN", true, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return addCondition(fieldName, "DATE", true, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return addCondition(fieldName, "STRING", false, value);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        realm.checkIfValid();
        if (sortOrder == null) {
            throw new IllegalArgumentException("Non-null 'sortOrder' required.");
        }
        Field field = field(fieldName);
        String type = typeOf(field);
        if (type.equals("OTHER")) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type " + field.getType().getSimpleName() + " can not be sorted.");
        }
        this.sortField = field;
        this.sortOrder = sortOrder;
        return this;
    }

    /** Every stored object that meets the conditions, sorted if a sort was set. */
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, new RealmQuery<>(this));
    }

    /** The first object that findAll would give, or null if none meets the conditions. */
    public E findFirst() {
        realm.checkIfValid();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The same query with another sort: what RealmResults.sort runs. */
    RealmQuery<E> withSort(String fieldName, Sort sortOrder) {
        return new RealmQuery<>(this).sort(fieldName, sortOrder);
    }

    /** Runs the query over the store's current objects. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.store.all(clazz)) {
            if (matches(object)) {
                rows.add((E) object);
            }
        }
        if (sortField != null) {
            final Field field = sortField;
            Comparator<E> comparator = new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    return compareValues(read(field, a), read(field, b));
                }
            };
            Collections.sort(rows, sortOrder == Sort.ASCENDING ? comparator : Collections.reverseOrder(comparator));
        }
        return rows;
    }

    private boolean matches(Object object) {
        for (Condition condition : conditions) {
            if (valuesEqual(read(condition.field, object), condition.value) != condition.equal) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> addCondition(String fieldName, String valueType, boolean equal, Object value) {
        realm.checkIfValid();
        Field field = field(fieldName);
        String fieldType = typeOf(field);
        if (!fieldType.equals(valueType)) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Field '%s': type mismatch. Was %s, expected %s.", fieldName, fieldType, valueType));
        }
        conditions.add(new Condition(field, equal, value));
        return this;
    }

    private Field field(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty 'fieldName' required.");
        }
        for (Field field : Realm.Store.fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException(String.format(Locale.US,
                "Invalid query: field '%s' not found in class '%s'.", fieldName, clazz.getSimpleName()));
    }

    /** Realm's kind of value for a Java field type: STRING, INTEGER, BOOLEAN, DATE, DOUBLE, FLOAT or OTHER. */
    private static String typeOf(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "STRING";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) {
            return "INTEGER";
        }
        if (type == boolean.class || type == Boolean.class) {
            return "BOOLEAN";
        }
        if (type == Date.class) {
            return "DATE";
        }
        if (type == double.class || type == Double.class) {
            return "DOUBLE";
        }
        if (type == float.class || type == Float.class) {
            return "FLOAT";
        }
        return "OTHER";
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field '" + field.getName() + "': " + e);
        }
    }

    private static boolean valuesEqual(Object stored, Object value) {
        if (stored == null || value == null) {
            return stored == value;
        }
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return stored.equals(value);
    }

    /**
     * Sort order of two field values: null first; text case-insensitively, then with capitals first
     * (close to Realm's Latin ordering); numbers, booleans (false first) and dates by value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            int order = ((String) a).compareToIgnoreCase((String) b);
            return order != 0 ? order : ((String) a).compareTo((String) b);
        }
        if (a instanceof Number && !(a instanceof Double || a instanceof Float)) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
