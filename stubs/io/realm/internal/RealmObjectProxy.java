// A plain in-memory stand-in for Realm's io.realm.internal.RealmObjectProxy (Realm's native core only
// loads on Android devices). In a real build the generated proxy subclasses of the models implement it;
// the in-memory Realm keeps the model objects themselves, so no class implements it here.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
