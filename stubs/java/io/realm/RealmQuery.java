/*
 * Stand-in for Realm 0.88's io.realm.RealmQuery: conditions on model fields, read by reflection.
 * Conditions in a row are ANDed; or() starts an alternative, so AND binds tighter than OR;
 * beginGroup()/endGroup() nest. A query runs whenever its results are read.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    final Realm realm;
    final Class<E> clazz;
    /** The results this query narrows down, or null for every stored object of the class. */
    private final RealmResults<E> source;
    private final Group root = new Group(null);
    /** The group that new conditions go into. */
    private Group group = root;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return condition(fieldName, null, true);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, null, false);
    }

    public RealmQuery<E> beginGroup() {
        Group inner = new Group(group);
        group.last().add(inner);
        group = inner;
        return this;
    }

    public RealmQuery<E> or() {
        group.alternatives.add(new ArrayList<Term>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        group = group.parent;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<E>(this, fieldName, sortOrder);
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> matches = find();
        return matches.isEmpty() ? null : matches.get(0);
    }

    RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        group.last().add(new Condition(RealmStore.field(clazz, fieldName), value, equal));
        return this;
    }

    /** The matching objects, in the order of the source. */
    @SuppressWarnings("unchecked")
    List<E> find() {
        realm.store.lock.lock();
        try {
            List<? extends RealmObject> candidates = source == null ? realm.store.table(clazz) : source.find();
            List<E> matches = new ArrayList<E>();
            for (RealmObject object : candidates) {
                if (root.test(object)) {
                    matches.add((E) object);
                }
            }
            return matches;
        } finally {
            realm.store.lock.unlock();
        }
    }

    private interface Term {
        boolean test(RealmObject object);
    }

    /** A field equal (or not equal) to a value; integers compare by value whatever their width. */
    private static final class Condition implements Term {
        final Field field;
        final Object value;
        final boolean equal;

        Condition(Field field, Object value, boolean equal) {
            this.field = field;
            this.value = value;
            this.equal = equal;
        }

        @Override
        public boolean test(RealmObject object) {
            Object actual = RealmStore.get(object, field);
            boolean same;
            if (actual instanceof Number && value instanceof Number) {
                same = ((Number) actual).longValue() == ((Number) value).longValue();
            } else {
                same = actual == null ? value == null : actual.equals(value);
            }
            return same == equal;
        }
    }

    /** Alternatives (ORed), each a list of terms (ANDed). */
    private static final class Group implements Term {
        final Group parent;
        final List<List<Term>> alternatives = new ArrayList<List<Term>>();

        Group(Group parent) {
            this.parent = parent;
            alternatives.add(new ArrayList<Term>());
        }

        List<Term> last() {
            return alternatives.get(alternatives.size() - 1);
        }

        @Override
        public boolean test(RealmObject object) {
            for (List<Term> terms : alternatives) {
                boolean all = true;
                for (Term term : terms) {
                    all = all && term.test(object);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }
}
