/* Stand-in for Realm Java's io.realm.RealmQuery: conditions on the fields of one model class.
 * Conditions chain with AND; or() starts another AND-group (AND binds tighter, as in Realm);
 * beginGroup()/endGroup() bracket conditions into one; not() negates the next condition. Field names may be dotted paths through linked objects. */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<E> list;
    private List<List<Predicate<Object>>> groups = new ArrayList<>();
    private final Deque<List<List<Predicate<Object>>>> outerGroups = new ArrayDeque<>();
    private final Deque<Boolean> outerNegations = new ArrayDeque<>();
    private boolean negateNext;

    RealmQuery(Class<E> clazz) {
        this(clazz, null);
    }

    /** A query over the elements of a RealmList (clazz null: fields are checked on the rows). */
    RealmQuery(Class<E> clazz, List<E> list) {
        this.clazz = clazz;
        this.list = list;
        groups.add(new ArrayList<>());
    }

    private List<E> rows() {
        return list != null ? new ArrayList<>(list) : Realm.objectsOf(clazz);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest) {
        // For a query from RealmList.where() the class is null, so a misspelt field name fails
        // only when a row is tested and never on an empty list. Realm checks it against the list's
        // model class when the condition is added.
        if (clazz != null) Realm.checkField(clazz, fieldName);
        boolean negate = negateNext;
        negateNext = false;
        Predicate<Object> p = row -> valueTest.test(Realm.fieldValue(row, fieldName)) != negate;
        groups.get(groups.size() - 1).add(p);
        return this;
    }

    boolean test(Object row) {
        return test(groups, row);
    }

    private static boolean test(List<List<Predicate<Object>>> groups, Object row) {
        boolean any = false;
        for (List<Predicate<Object>> group : groups) {
            if (group.isEmpty()) continue;
            any = true;
            boolean all = true;
            for (Predicate<Object> p : group) {
                if (!p.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return !any;
    }

    List<E> matches() {
        List<E> rows = new ArrayList<>();
        for (E row : rows()) {
            if (test(row)) rows.add(row);
        }
        return rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Realm.valuesEqual(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> Realm.valuesEqual(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Realm.valuesEqual(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Realm.valuesEqual(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !Realm.valuesEqual(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, v -> !Realm.valuesEqual(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> {
            if (!(v instanceof String) || value == null) return false;
            if (casing == Case.INSENSITIVE) {
                return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) v).contains(value);
        });
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return add(fieldName, v -> v instanceof Number
                && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, v -> {
            for (String s : values) {
                if (Realm.valuesEqual(v, s)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        // Unlike Realm, which also treats a non-empty byte array as not empty, only strings and
        // collections pass here; any other value, byte arrays included, fails.
        return add(fieldName, v -> v instanceof String ? !((String) v).isEmpty()
                : v instanceof Collection && !((Collection<?>) v).isEmpty());
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        outerGroups.push(groups);
        outerNegations.push(negateNext);
        negateNext = false;
        groups = new ArrayList<>();
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> inner = groups;
        boolean negate = outerNegations.pop();
        groups = outerGroups.pop();
        groups.get(groups.size() - 1).add(row -> test(inner, row) != negate);
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        return RealmResults.ofQuery(this);
    }

    public E findFirst() {
        for (E row : rows()) {
            if (test(row)) return row;
        }
        return null;
    }

    public long count() {
        return matches().size();
    }

    /** Sum of a numeric field over the matches: a Long for whole numbers, else a Double. */
    public Number sum(String fieldName) {
        if (clazz != null) Realm.checkField(clazz, fieldName);
        long whole = 0;
        double real = 0;
        boolean isReal = false;
        for (E row : matches()) {
            Object v = Realm.fieldValue(row, fieldName);
            if (v instanceof Float || v instanceof Double) {
                isReal = true;
                real += ((Number) v).doubleValue();
            } else if (v instanceof Number) {
                whole += ((Number) v).longValue();
            }
        }
        return isReal ? (Number) (real + whole) : (Number) whole;
    }

    /** Largest value of a numeric field over the matches, or null when there is none. */
    public Number max(String fieldName) {
        if (clazz != null) Realm.checkField(clazz, fieldName);
        Number best = null;
        for (E row : matches()) {
            Object v = Realm.fieldValue(row, fieldName);
            if (v instanceof Number && (best == null || Realm.compareValues(v, best) > 0)) {
                best = (Number) v;
            }
        }
        return best;
    }
}
