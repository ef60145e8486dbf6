// A plain in-memory stand-in for Realm's io.realm.Realm (Realm's native core only loads on Android
// devices). It keeps the model objects of each configured Realm file in memory for the life of the
// process, per model class, in insertion order, and in the file: each commit writes them there (Java
// serialization of their field values), and the first open of the file in a process reads them.
// Writes happen inside write transactions (one at a time per file; a cancelled one is rolled back),
// copyToRealm stores a copy of an unmanaged object and returns the managed copy, and queries read the
// models' fields by name. As with Realm, getInstance hands each thread one cached instance per
// file, counted, and close() closes it when every getInstance call on the thread has been matched by
// a close().
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> THREAD_INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    final Store store;
    private final RealmConfiguration configuration;
    private int referenceCount;
    private boolean closed;

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    /** The work of one write transaction, run by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** Must run before any Realm is opened; also sets a default configuration ("default.realm"). */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context application = context.getApplicationContext();
            applicationContext = application != null ? application : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * The calling thread's instance of the configuration's Realm. The first open of a file in the
     * process reads its store from the file, or creates an empty one at the configuration's schema
     * version; an open with a higher version than the store's runs the configuration's migration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        String path = configuration.getPath();
        Map<String, Realm> open = THREAD_INSTANCES.get();
        Realm realm = open.get(path);
        if (realm != null && realm.configuration != configuration) {
            realm.store.checkSameVersion(configuration);
        }
        if (realm == null) {
            Store store;
            synchronized (STORES) {
                store = STORES.get(path);
                if (store == null) {
                    store = Store.load(path, configuration.getSchemaVersion());
                    STORES.put(path, store);
                }
            }
            store.open(configuration);
            realm = new Realm(store, configuration);
            open.put(path, realm);
        }
        realm.referenceCount++;
        return realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction in a write transaction and commits it; if the transaction throws, the
     * changes are rolled back and the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /** Starts a write transaction; waits while another thread holds this file's write transaction. */
    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.checkInTransaction();
        store.commit();
    }

    /** Rolls back every change made since beginTransaction. */
    public void cancelTransaction() {
        checkIfValid();
        store.checkInTransaction();
        store.rollback();
    }

    public boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    /**
     * Stores a copy of an unmanaged object and returns that managed copy; an object that this Realm
     * already holds is returned as it is.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.add(object);
    }

    /**
     * As copyToRealm. An update replaces the stored object with the same primary key; the app's
     * models declare no primary key, so an unmanaged object is always stored as a new one.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.add(object);
    }

    /**
     * Stores a copy of an unmanaged object (the object passed stays unmanaged); an object that this
     * Realm already holds is left as it is. With no primary keys in the models, nothing is updated
     * in place.
     */
    public void insertOrUpdate(RealmModel object) {
        checkIfValid();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null object cannot be inserted into Realm.");
        }
        store.add(object);
    }

    /** The path of the file that this Realm's configuration names. */
    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Gives back one getInstance of this thread; the last one closes the instance (and rolls back a
     * write transaction left open).
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        referenceCount--;
        if (referenceCount > 0) {
            return;
        }
        if (store.isInTransaction()) {
            store.rollback();
        }
        closed = true;
        Map<String, Realm> open = THREAD_INSTANCES.get();
        if (open.get(configuration.getPath()) == this) {
            open.remove(configuration.getPath());
        }
    }

    public boolean isClosed() {
        return closed;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * The objects of one Realm file, as the file holds them: a list per model class, a write lock for
     * the one write transaction at a time, and what beginTransaction saved for a rollback. Every change to the
     * lists (and every commit or rollback) moves the version, which tells RealmResults to run their
     * query again.
     */
    static final class Store {

        private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

        final String path;
        final RealmSchema schema = new RealmSchema();
        private long schemaVersion;
        private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
        private final ReentrantLock writeLock = new ReentrantLock();
        private Map<Class<?>, List<RealmObject>> savedObjects;
        private Map<RealmObject, Object[]> savedValues;
        private long version;

        Store(String path, long schemaVersion) {
            this.path = path;
            this.schemaVersion = schemaVersion;
        }

        /** The store that the file holds (its schema version, then each class's field values), or an empty one. */
        @SuppressWarnings("unchecked")
        static Store load(String path, long schemaVersion) {
            Store store = new Store(path, schemaVersion);
            if (!new File(path).exists()) {
                return store;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
                store.schemaVersion = in.readLong();
                for (Map.Entry<String, List<Object[]>> rows : ((Map<String, List<Object[]>>) in.readObject()).entrySet()) {
                    Class<?> clazz = Class.forName(rows.getKey());
                    store.register(clazz);
                    List<RealmObject> list = new ArrayList<>();
                    for (Object[] values : rows.getValue()) {
                        RealmObject object = newObject(clazz);
                        writeFields(object, values);
                        object.realmStore = store;
                        list.add(object);
                    }
                    store.objects.put(clazz, list);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new RealmException("Could not read " + path + ": " + e);
            }
            return store;
        }

        /** Writes the store to its file, in the form load reads. */
        private void save() {
            Map<String, List<Object[]>> rows = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                List<Object[]> values = new ArrayList<>();
                for (RealmObject object : entry.getValue()) {
                    values.add(readFields(object));
                }
                rows.put(entry.getKey().getName(), values);
            }
            new File(path).getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
                out.writeLong(schemaVersion);
                out.writeObject(rows);
            } catch (IOException e) {
                throw new RealmException("Could not write " + path + ": " + e);
            }
        }

        /** Brings the store up to the configuration's schema version through its migration. */
        void open(RealmConfiguration configuration) {
            synchronized (this) {
                if (configuration.getSchemaVersion() == schemaVersion) {
                    return;
                }
            }
            writeLock.lock();
            try {
                long wanted = configuration.getSchemaVersion();
                if (wanted < schemaVersion) {
                    throw new IllegalArgumentException(String.format(
                            "Provided schema version %d is less than last set version %d.", wanted, schemaVersion));
                }
                if (wanted > schemaVersion) {
                    RealmMigration migration = configuration.getMigration();
                    if (migration == null) {
                        throw new RealmException("Migration is required: " + path + " is at schema version "
                                + schemaVersion + ", the configuration at " + wanted + ", and it sets no migration.");
                    }
                    migration.migrate(new DynamicRealm(this), schemaVersion, wanted);
                    schemaVersion = wanted;
                    save();
                }
            } finally {
                writeLock.unlock();
            }
        }

        void checkSameVersion(RealmConfiguration configuration) {
            if (configuration.getSchemaVersion() != schemaVersion) {
                throw new IllegalArgumentException("Configurations cannot be different if used to open the same file.");
            }
        }

        boolean isInTransaction() {
            return writeLock.isHeldByCurrentThread();
        }

        void checkInTransaction() {
            if (!isInTransaction()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        void begin() {
            if (writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction in " + path
                        + ". Nested transactions are not allowed.");
            }
            writeLock.lock();
            synchronized (this) {
                savedObjects = new LinkedHashMap<>();
                savedValues = new IdentityHashMap<>();
                for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                    savedObjects.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                    for (RealmObject object : entry.getValue()) {
                        savedValues.put(object, readFields(object));
                    }
                }
            }
        }

        void commit() {
            synchronized (this) {
                save();
                savedObjects = null;
                savedValues = null;
                version++;
            }
            writeLock.unlock();
        }

        /** Puts back the lists and every field value as beginTransaction found them. */
        void rollback() {
            synchronized (this) {
                for (List<RealmObject> list : objects.values()) {
                    for (RealmObject object : list) {
                        if (!savedValues.containsKey(object)) {
                            object.realmRemoved = true;
                        }
                    }
                }
                objects.clear();
                objects.putAll(savedObjects);
                for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                    writeFields(entry.getKey(), entry.getValue());
                    entry.getKey().realmStore = this;
                    entry.getKey().realmRemoved = false;
                }
                savedObjects = null;
                savedValues = null;
                version++;
            }
            writeLock.unlock();
        }

        synchronized long version() {
            return version;
        }

        /** Adds the model class to the schema the first time the store meets it. */
        synchronized void register(Class<?> clazz) {
            if (!schema.contains(clazz.getSimpleName())) {
                RealmObjectSchema objectSchema = schema.create(clazz.getSimpleName());
                for (Field field : fields(clazz)) {
                    objectSchema.addField(field.getName(), field.getType());
                }
            }
        }

        /** The stored objects of a class, in insertion order. */
        synchronized List<RealmObject> all(Class<?> clazz) {
            List<RealmObject> list = objects.get(clazz);
            return list == null ? Collections.<RealmObject>emptyList() : new ArrayList<>(list);
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmModel> E add(E object) {
            if (!(object instanceof RealmObject)) {
                throw new IllegalArgumentException("The in-memory Realm stores RealmObject subclasses only: "
                        + object.getClass().getName());
            }
            RealmObject source = (RealmObject) object;
            if (source.realmStore == this && !source.realmRemoved) {
                return object;
            }
            if (source.realmRemoved) {
                throw new IllegalArgumentException("Only valid managed objects can be copied into Realm.");
            }
            Class<?> clazz = source.getClass();
            register(clazz);
            RealmObject copy = newObject(clazz);
            writeFields(copy, readFields(source));
            copy.realmStore = this;
            copy.realmRemoved = false;
            List<RealmObject> list = objects.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                objects.put(clazz, list);
            }
            list.add(copy);
            version++;
            return (E) copy;
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> list = objects.get(object.getClass());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        break;
                    }
                }
            }
            object.realmRemoved = true;
            version++;
        }

        /**
         * The persisted fields of a model class: its own and its superclasses' instance fields up to
         * RealmObject, leaving out static and transient ones (as Realm does).
         */
        static List<Field> fields(Class<?> clazz) {
            synchronized (FIELDS) {
                List<Field> fields = FIELDS.get(clazz);
                if (fields == null) {
                    fields = new ArrayList<>();
                    for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                        for (Field field : c.getDeclaredFields()) {
                            int modifiers = field.getModifiers();
                            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                                continue;
                            }
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                    fields = Collections.unmodifiableList(fields);
                    FIELDS.put(clazz, fields);
                }
                return fields;
            }
        }

        private static RealmObject newObject(Class<?> clazz) {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create an instance of " + clazz.getName() + ": " + e);
            }
        }

        private static Object[] readFields(RealmObject object) {
            List<Field> fields = fields(object.getClass());
            Object[] values = new Object[fields.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = fields.get(i).get(object);
                }
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not read " + object.getClass().getName() + ": " + e);
            }
            return values;
        }

        private static void writeFields(RealmObject object, Object[] values) {
            List<Field> fields = fields(object.getClass());
            try {
                for (int i = 0; i < values.length; i++) {
                    fields.get(i).set(object, values[i]);
                }
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not write " + object.getClass().getName() + ": " + e);
            }
        }
    }
}
