// A plain in-memory stand-in for Realm's io.realm.RealmMigration (Realm's native core only loads on
// Android devices): called when a Realm opens with a schema version above the stored one.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
