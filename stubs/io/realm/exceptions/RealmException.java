// A plain in-memory stand-in for Realm's io.realm.exceptions.RealmException (Realm's native core only
// loads on Android devices): the unchecked exception of Realm's own failures.
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
