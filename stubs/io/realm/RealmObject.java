// Stand-in for Realm's RealmObject (Realm's native engine can't load here); written from this app's callers only.
package io.realm;

public abstract class RealmObject {
}
