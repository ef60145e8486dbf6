// A plain in-memory stand-in for Realm's io.realm.Sort (Realm's native core only loads on Android
// devices): the order that RealmQuery.sort and RealmResults.sort apply.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
