/* Stand-in for Realm 0.88's io.realm.internal.UncheckedRow; no rows exist, see Row. */
package io.realm.internal;

public abstract class UncheckedRow implements Row {
}
