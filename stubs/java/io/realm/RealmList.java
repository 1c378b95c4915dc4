/*
 * Stand-in for Realm 0.88's io.realm.RealmList: a plain list of models. In a stored object it
 * holds stored objects; only the generated proxies would build one over a LinkView.
 */
package io.realm;

import io.realm.internal.LinkView;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmList() {
    }

    RealmList(Class<E> clazz, LinkView linkView, BaseRealm realm) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }

    public E first() {
        return get(0);
    }
}
