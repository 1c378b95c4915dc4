/*
 * Stand-in for Realm 0.88's io.realm.RealmResults. The results are live: every read runs the
 * query again (and sorts), so objects that stop matching drop out at once, within a transaction
 * too. clear() and remove(int) delete from the Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private Field sortField;
    private Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        if (sortField != null) {
            sort(sortField, sortOrder);
        }
    }

    @Override
    public E get(int location) {
        return find().get(location);
    }

    @Override
    public int size() {
        return find().size();
    }

    public E first() {
        return get(0);
    }

    public E last() {
        List<E> objects = find();
        return objects.get(objects.size() - 1);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(query.realm, query.clazz, this);
    }

    /** Replaces the sort order of these results; null values come first when ascending. */
    public void sort(String fieldName, Sort sortOrder) {
        this.sortField = RealmStore.field(query.clazz, fieldName);
        this.sortOrder = sortOrder;
    }

    /** Deletes every object these results hold. */
    @Override
    public void clear() {
        for (E object : find()) {
            object.removeFromRealm();
        }
    }

    /** Deletes the object at this position. */
    @Override
    public E remove(int location) {
        E object = get(location);
        object.removeFromRealm();
        return object;
    }

    List<E> find() {
        List<E> objects = query.find();
        if (sortField != null) {
            Collections.sort(objects, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E left, E right) {
                    Comparable<Object> a = (Comparable<Object>) RealmStore.get(left, sortField);
                    Comparable<Object> b = (Comparable<Object>) RealmStore.get(right, sortField);
                    int order = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return objects;
    }
}
