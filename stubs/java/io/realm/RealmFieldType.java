/* Stand-in for Realm 0.88's io.realm.RealmFieldType: the column types the proxies name. */
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    OBJECT,
    LIST
}
