// A plain in-memory stand-in for Realm's io.realm.internal.Util (Realm's native core only loads on
// Android devices): the one helper that the tree calls.
package io.realm.internal;

import io.realm.RealmModel;

public class Util {

    /**
     * The model class behind a class: a generated proxy class (one that implements RealmObjectProxy)
     * stands for its superclass, the model; any other class stands for itself.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        Class<?> superclass = clazz.getSuperclass();
        if (RealmObjectProxy.class.isAssignableFrom(clazz) && superclass != null
                && RealmModel.class.isAssignableFrom(superclass)) {
            return (Class<? extends RealmModel>) superclass;
        }
        return clazz;
    }
}
