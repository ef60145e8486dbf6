/*
 * Combines several Realm mediators into one by mapping each model class to the delegate module
 * that declares it and passing every per-class call to that module. The constructor builds this
 * map and refuses two different classes that report the same internal name. A class listed by
 * several modules ends up mapped to the last module that lists it. Calls that cover the whole
 * schema loop over the map's values, and a module appears there once for each class it owns.
 */
package schema;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link RealmProxyMediator} that uses a number of delegate modules to check if a class is part of the schema.
 * <p>
 * If two of the delegate modules have the same class, the last module data will be used.
 */
public class CompositeModuleSchema extends RealmProxyMediator {

    /**
     * Maps each internal name to its class. It is read and written only in the constructor, to
     * find clashes between modules.
     */
    private final Map<String,Class<? extends RealmModel>> internalNames = new HashMap<>();
    /**
     * Made unmodifiable at the end of the constructor, so the class-to-module mapping is fixed
     * after that.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> moduleByClass;

    public CompositeModuleSchema(RealmProxyMediator... delegates) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> moduleByClass = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        // With no delegates the map stays empty, so every per-class call throws a RealmException
        // from getModule.
        if (delegates != null) {
            for (RealmProxyMediator module : delegates) {
                for (Class<? extends RealmModel> clazz : module.getModelClasses()) {
                    // Two different model classes may not share an internal name
                    String internalName = module.getSimpleClassName(clazz);

                    Class<? extends RealmModel > existingClass = internalNames.get(internalName);
                    // The same class coming from two modules passes this check. The put below then
                    // points it at the later module.
                    if (existingClass != null && !existingClass.equals(clazz)) {
                        throw new IllegalStateException(String.format("It is not allowed for two different model classes to share the same internal name in Realm. The classes %s and %s are being included from the modules '%s' and '%s' and they share the same internal name '%s'.",
                                                                      existingClass, clazz, moduleByClass.get(existingClass), module, internalName));
                    }

                    moduleByClass.put(clazz, module);
                    internalNames.put(internalName, clazz);
                }
            }
        }
        this.moduleByClass = Collections.unmodifiableMap(moduleByClass);
    }

    /**
     * Locates the delegate module containing information about the given class. If not found a
     * {@link RealmException} is thrown
     */
    private RealmProxyMediator getModule(Class<? extends RealmModel> clazz) {
        RealmProxyMediator module;
        module = moduleByClass.get(clazz);
        if (module == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }

        return module;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        return getModule(clazz).createColumnInfo(clazz, schemaInfo);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Collect all possible classes
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        // Each module's whole map is merged in, so a module adds entries even for classes now
        // mapped to another module.
        for (RealmProxyMediator module : moduleByClass.values()) {
            map.putAll(module.getExpectedObjectSchemaInfoMap());
        }
        return map;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The key set of an unmodifiable map, so callers cannot change the schema through it.
        return moduleByClass.keySet();
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        return getModule(clazz).getSimpleClassName(clazz);
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // moduleByClass is keyed by model classes, so the object's runtime class is first turned
        // into its model class by Util.getOriginalModelClass before the lookup.
        getModule(Util.getOriginalModelClass(object.getClass())).insert(realm, object, cache);
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        getModule(Util.getOriginalModelClass(object.getClass())).insertOrUpdate(realm, object, cache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object value,
                                        Row colValues, ColumnInfo schemaInfo, boolean update, List<String> excludeFields) {
        return getModule(clazz).newInstance(clazz, value, colValues, schemaInfo, update, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        // True only if all modules return true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : moduleByClass.entrySet()) {
            // Returns false at the first module without the transformer. With no modules, the loop
            // is skipped and the result is true.
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
