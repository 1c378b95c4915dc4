/*
 * Stand-in for Realm 0.88's io.realm.BaseRealm: what Realm shares with the generated proxies.
 * Every instance of one file path reads and writes the same RealmStore.
 */
package io.realm;

public abstract class BaseRealm {

    final RealmConfiguration configuration;
    final RealmStore store;
    final RealmSchema schema = new RealmSchema();
    boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forPath(configuration.getPath());
    }

    public String getPath() {
        return configuration.getPath();
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }
}
