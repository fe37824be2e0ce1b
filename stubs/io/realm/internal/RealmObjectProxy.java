/* Stand-in for Realm's managed proxy type; this store keeps the model objects themselves, so none is made. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
