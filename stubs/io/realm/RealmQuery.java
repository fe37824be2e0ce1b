/*
 * Stand-in for Realm's RealmQuery: conditions on the fields of one model class. Conditions joined
 * without or() are all required; or() starts another alternative.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        or();
    }

    /**
     * A field name is looked up only when findAll tests a row, so a wrong name fails there rather
     * than here as in Realm, and never fails on an empty table.
     */
    private RealmQuery<E> add(String field, Predicate<Object> test) {
        alternatives.get(alternatives.size() - 1).add(row -> test.test(Realm.get(row, field)));
        return this;
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return add(field, v -> v instanceof Number && value instanceof Number
                ? ((Number) v).doubleValue() == ((Number) value).doubleValue()
                : v == null ? value == null : v.equals(value));
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, v -> v != null);
    }

    public RealmQuery<E> contains(String field, String text, Case casing) {
        return add(field, v -> v != null
                && v.toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)));
    }

    private RealmQuery<E> compare(String field, Date value, IntPredicate order) {
        return add(field, v -> v != null && order.test(((Date) v).compareTo(value)));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return compare(field, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return compare(field, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return compare(field, value, c -> c <= 0);
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        Realm.lock.lock();
        try {
            for (RealmObject row : Realm.rows(clazz).values()) {
                if (alternatives.stream().anyMatch(all -> all.stream().allMatch(c -> c.test(row)))) {
                    found.add(clazz.cast(row));
                }
            }
        } finally {
            Realm.lock.unlock();
        }
        // Unlike Realm's live results, this is a copy taken under the lock, so rows stored or
        // deleted later do not show in it.
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        RealmResults<E> found = findAll();
        found.sort(Realm.order(field, sort));
        return found;
    }
}
