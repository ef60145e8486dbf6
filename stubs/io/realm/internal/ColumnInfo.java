// A plain in-memory stand-in for Realm's io.realm.internal.ColumnInfo (Realm's native core only loads
// on Android devices): the column keys of one model class in the native table. The in-memory Realm
// has no native tables, so it is only the type that a RealmProxyMediator names.
package io.realm.internal;

public abstract class ColumnInfo {
}
