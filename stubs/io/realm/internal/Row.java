// A plain in-memory stand-in for Realm's io.realm.internal.Row (Realm's native core only loads on
// Android devices): a row of a native table. The in-memory Realm has no native tables, so it is only
// the type that a RealmProxyMediator names.
package io.realm.internal;

public interface Row {
}
