/* Stand-in for Realm 0.88's io.realm.internal.LinkView, the rows of a list column; see Row. */
package io.realm.internal;

public interface LinkView {

    void add(long rowIndex);

    void clear();
}
