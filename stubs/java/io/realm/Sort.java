/* Stand-in for Realm 0.88's io.realm.Sort. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
