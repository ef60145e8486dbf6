// A plain in-memory stand-in for Realm's io.realm.DynamicRealm (Realm's native core only loads on
// Android devices): the untyped view of a Realm that a RealmMigration receives; here it gives the
// migration the schema of the in-memory store being migrated.
package io.realm;

public class DynamicRealm {

    private final Realm.Store store;

    DynamicRealm(Realm.Store store) {
        this.store = store;
    }

    /** The store's schema, which the migration may change. */
    public RealmSchema getSchema() {
        return store.schema;
    }
}
