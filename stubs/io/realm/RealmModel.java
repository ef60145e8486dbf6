// A plain in-memory stand-in for Realm's io.realm.RealmModel (Realm's native core only loads on Android
// devices): the marker interface of the classes that a Realm stores.
package io.realm;

public interface RealmModel {
}
