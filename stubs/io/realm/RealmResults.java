// A plain in-memory stand-in for Realm's io.realm.RealmResults (Realm's native core only loads on
// Android devices): the objects that a query found. As in Realm the list is live: when the store has
// changed since it was last read (objects added or deleted, a transaction committed or rolled back),
// the query runs again. An iterator walks a snapshot taken when it was made, so deleting objects
// while iterating is safe.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> rows() {
        realm.checkIfValid();
        long current = realm.store.version();
        if (rows == null || current != version) {
            rows = query.evaluate();
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /** The same objects in the order of the field; this list keeps its own order. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        realm.checkIfValid();
        return new RealmResults<>(realm, query.withSort(fieldName, sortOrder));
    }

    /** Deletes every object of the list from the Realm; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.store.checkInTransaction();
        List<E> all = new ArrayList<>(rows());
        for (E object : all) {
            realm.store.remove((RealmObject) object);
        }
        return !all.isEmpty();
    }
}
