/* Stand-in for Realm's RealmList: a list that a worker thread may append to while the UI reads it. */
package io.realm;

import java.util.concurrent.CopyOnWriteArrayList;

public class RealmList<E> extends CopyOnWriteArrayList<E> {

    public RealmResults<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        RealmResults<E> results = new RealmResults<>(this);
        results.sort(Realm.order(field1, sort1).thenComparing(Realm.order(field2, sort2)));
        return results;
    }
}
