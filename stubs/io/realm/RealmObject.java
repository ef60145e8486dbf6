// A plain in-memory stand-in for Realm's io.realm.RealmObject (Realm's native core only loads on Android
// devices): the base class of the app's model classes. A model object that a Realm holds is "managed"
// by that Realm's in-memory store until it is deleted from it.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store that holds this object, or null while the object is unmanaged. */
    transient Realm.Store realmStore;
    /** Set once the object is deleted from its store (or its creation is rolled back). */
    transient boolean realmRemoved;

    /**
     * Whether the object's data is there to read. Queries here run at once, so a managed object is
     * loaded as soon as a query returns it (until it is deleted), and an unmanaged one always is.
     */
    public final boolean load() {
        return realmStore == null || !realmRemoved;
    }

    /** Deletes the object from the Realm that holds it; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realmRemoved) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.checkInTransaction();
        realmStore.remove(this);
    }
}
