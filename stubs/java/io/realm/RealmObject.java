/*
 * Stand-in for Realm 0.88's io.realm.RealmObject, the base of every model. A model object is
 * managed while its realm field is set: it then sits in that file's RealmStore and is the stored
 * data itself. row is only for the generated proxies.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected BaseRealm realm;
    protected Row row;

    /** Deletes this object from its Realm; it is no longer valid afterwards. */
    public void removeFromRealm() {
        realm.store.table(getClass()).remove(this);
        realm = null;
    }

    /** False for objects never stored and for deleted ones. */
    public final boolean isValid() {
        return realm != null;
    }
}
