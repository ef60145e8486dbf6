/*
 * Limits a delegate mediator to a fixed subset of model classes: the classes in the given
 * collection that the delegate also declares. Each per-class call checks the class with
 * checkAllowed, which throws IllegalArgumentException for other classes, and then passes the call
 * to the delegate unchanged. The expected schema map is the delegate's map with the entries for
 * other classes removed.
 */
package schema;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code FilteredModuleSchema} will remove all references to the model classes that should not be part of
 * the Realm. Only the given classes that the delegate knows are included.
 */
public class FilteredModuleSchema extends RealmProxyMediator {

    private final RealmProxyMediator delegate;
    /**
     * Unmodifiable and fixed at construction. getModelClasses returns this same set.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    public FilteredModuleSchema(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowableClasses) {
        this.delegate = delegate;
        HashSet<Class<? extends RealmModel>> allowed = new HashSet<Class<? extends RealmModel>>();
        // With a null delegate the allowed set stays empty, so every per-class call throws before
        // the delegate is used.
        if (delegate != null) {
            Set<Class<? extends RealmModel>> availableClasses = delegate.getModelClasses();
            // Requested classes the delegate does not declare are dropped without an error. For
            // example, a request for {A, B} against a delegate with {A, C} allows only A. When the
            // delegate is not null, the collection must not be null.
            for (Class<? extends RealmModel> classToCheck : allowableClasses) {
                if (availableClasses.contains(classToCheck)) {
                    allowed.add(classToCheck);
                }
            }
        }

        this.allowedClasses = Collections.unmodifiableSet(allowed);
    }

    private void checkAllowed(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        checkAllowed(clazz);
        return delegate.createColumnInfo(clazz, osSchemaInfo);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> delegateInfo = delegate.getExpectedObjectSchemaInfoMap();
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : delegateInfo.entrySet()) {
            // Keeps only the delegate's entries for allowed classes. Allowed classes come from the
            // delegate, so each one's entry is kept unless the delegate's map leaves it out.
            if (allowedClasses.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return allowedClasses;
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkAllowed(clazz);
        return delegate.getSimpleClassName(clazz);
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // The object may belong to a subclass of its model class, so Util.getOriginalModelClass is
        // used to find the model class before the check.
        checkAllowed(Util.getOriginalModelClass(object.getClass()));
        delegate.insert(realm, object, cache);
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        checkAllowed(Util.getOriginalModelClass(object.getClass()));
        delegate.insertOrUpdate(realm, object, cache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object value,
                                        Row colValues, ColumnInfo schemaInfo, boolean update, List<String> excludeFields) {
        checkAllowed(clazz);
        return delegate.newInstance(clazz, value, colValues, schemaInfo, update, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        // A null delegate counts as having the transformer applied.
        return delegate == null || delegate.transformerApplied();
    }
}
