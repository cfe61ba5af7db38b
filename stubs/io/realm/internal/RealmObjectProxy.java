// Stand-in for Realm's RealmObjectProxy (Realm's native engine can't load here); written from this app's callers only.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
