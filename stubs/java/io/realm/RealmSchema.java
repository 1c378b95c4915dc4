/*
 * Stand-in for Realm 0.88's io.realm.RealmSchema: only the column lookup the generated proxies
 * call. The in-memory stand-in has no columns to give.
 */
package io.realm;

import io.realm.internal.ColumnInfo;

public class RealmSchema {

    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no columns");
    }
}
