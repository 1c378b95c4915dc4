/*
 * Stand-in for Realm 0.88's io.realm.Realm, kept in memory. One instance per thread and file,
 * counted by close(); all instances of a file share its RealmStore, whose lock a transaction
 * holds. The model objects are the managed objects: copyToRealm and copyToRealmOrUpdate store a
 * copy (or update the stored object with the same @PrimaryKey) and copy linked models the same
 * way. A failed transaction is not rolled back.
 */
package io.realm;

import android.os.Handler;

import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm extends BaseRealm {

    private static final ThreadLocal<Map<String, Realm>> INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<String, Realm>();
        }
    };

    private int references;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    /** Releases one reference; the last one closes this thread's instance. */
    public void close() {
        references--;
        if (references == 0) {
            INSTANCES.get().remove(getPath());
            closed = true;
        }
    }

    public void beginTransaction() {
        store.lock.lock();
    }

    public void commitTransaction() {
        store.lock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** Runs the transaction now and posts onSuccess to this thread's Looper. */
    public void executeTransaction(Transaction transaction, final Transaction.Callback callback) {
        executeTransaction(transaction);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz, null);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    public <E extends RealmObject> RealmResults<E> allObjectsSorted(Class<E> clazz, String fieldName, Sort sortOrder) {
        return where(clazz).findAllSorted(fieldName, sortOrder);
    }

    /** Stores a copy; a class with a primary key must not hold the key yet. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    /** Stores a copy, or overwrites the stored object with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<E>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** An object already stored in this file is returned as it is. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        if (object.realm != null && object.realm.store == store) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = RealmStore.primaryKey(clazz);
        E stored = null;
        if (key != null) {
            Object value = RealmStore.get(object, key);
            stored = where(clazz).condition(key.getName(), value, true).findFirst();
            if (stored != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + value);
            }
        }
        if (stored == null) {
            stored = createObject(clazz);
        }
        for (Field field : RealmStore.fields(clazz)) {
            Object value = RealmStore.get(object, field);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, update);
            } else if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<RealmObject>();
                for (RealmObject item : (RealmList<RealmObject>) value) {
                    list.add(copy(item, update));
                }
                value = list;
            }
            RealmStore.set(stored, field, value);
        }
        return stored;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        object.realm = this;
        store.table(clazz).add(object);
        return object;
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        RealmStore.set(object, RealmStore.primaryKey(clazz), primaryKeyValue);
        return object;
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no tables");
    }

    public interface Transaction {
        void execute(Realm realm);

        class Callback {
            public void onSuccess() {
            }
        }
    }
}
