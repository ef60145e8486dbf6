// A plain in-memory stand-in for Realm's io.realm.internal.OsSchemaInfo (Realm's native core only
// loads on Android devices): the native schema handle. The in-memory Realm has no native schema, so it
// is only the type that a RealmProxyMediator names.
package io.realm.internal;

public class OsSchemaInfo {
}
