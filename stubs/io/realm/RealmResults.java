/* Stand-in for Realm Java's io.realm.RealmResults: the live result of a query (or of a sorted
 * RealmList). Its content is computed again on first use after a commit. As in Realm, change
 * listeners are told after the commit, on the thread (looper) where they were added: commits made
 * before the looper gets there are told together, with the rows inserted since the last telling. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final List<E> list;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private volatile List<E> snapshot = Collections.emptyList();
    private volatile boolean stale;
    private final List<Entry<E>> listeners = new CopyOnWriteArrayList<>();

    private RealmResults(RealmQuery<E> query, List<E> list, String[] sortFields, Sort[] sortOrders) {
        this.query = query;
        this.list = list;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
        snapshot = compute();
        Realm.register(this);
    }

    static <E> RealmResults<E> ofQuery(RealmQuery<E> query) {
        return new RealmResults<>(query, null, new String[0], new Sort[0]);
    }

    static <E> RealmResults<E> ofList(List<E> list, String[] fields, Sort[] orders) {
        return new RealmResults<>(null, list, fields, orders);
    }

    private List<E> compute() {
        List<E> rows = query != null ? query.matches() : new ArrayList<>(list);
        if (sortFields.length > 0) {
            Collections.sort(rows, (a, b) -> {
                for (int i = 0; i < sortFields.length; i++) {
                    int c = Realm.compareValues(Realm.fieldValue(a, sortFields[i]), Realm.fieldValue(b, sortFields[i]));
                    if (c != 0) return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
                return 0;
            });
        }
        return rows;
    }

    /** The current rows; computed again on first use after a commit. */
    private List<E> rows() {
        if (stale) {
            stale = false;
            snapshot = compute();
        }
        return snapshot;
    }

    /** Called by Realm after a commit: the rows are computed again on next use, and each listener
     * not yet due to be told is told on its looper. */
    void onCommit() {
        stale = true;
        for (Entry<E> entry : listeners) {
            if (entry.pending) continue;
            entry.pending = true;
            if (entry.handler == null) {
                tell(entry);
            } else {
                entry.handler.post(() -> tell(entry));
            }
        }
    }

    /** Tells one listener the rows inserted since it was last told (or added). */
    private void tell(Entry<E> entry) {
        entry.pending = false;
        if (!listeners.contains(entry)) return;
        List<E> now = rows();
        IdentityHashMap<Object, Boolean> before = new IdentityHashMap<>();
        for (E e : entry.told) before.put(e, Boolean.TRUE);
        entry.told = now;
        List<OrderedCollectionChangeSet.Range> ranges = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= now.size(); i++) {
            boolean inserted = i < now.size() && !before.containsKey(now.get(i));
            if (inserted && start < 0) start = i;
            if (!inserted && start >= 0) {
                ranges.add(new OrderedCollectionChangeSet.Range(start, i - start));
                start = -1;
            }
        }
        OrderedCollectionChangeSet.Range[] insertions = ranges.toArray(new OrderedCollectionChangeSet.Range[0]);
        OrderedCollectionChangeSet changeSet = () -> insertions;
        entry.listener.onChange(this, changeSet);
    }

    /** As in Realm, a for-each loop walks a snapshot, so commits made inside the loop don't move it. */
    @Override
    public java.util.Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public E last() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, list, new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(query, list, new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /** Deletes every object of the results from the Realm; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> rows = rows();
        for (E e : rows) {
            RealmObject o = (RealmObject) e;
            if (o.managed && !o.deleted) Realm.removeObject(o);
        }
        snapshot = compute();
        return !rows.isEmpty();
    }

    /** Deletes the first object of the results from the Realm; only inside a write transaction. */
    public boolean deleteFirstFromRealm() {
        Realm.checkInTransaction();
        List<E> rows = rows();
        if (rows.isEmpty()) return false;
        RealmObject o = (RealmObject) rows.get(0);
        if (o.managed && !o.deleted) Realm.removeObject(o);
        snapshot = compute();
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        Looper looper = Looper.myLooper();
        listeners.add(new Entry<>(listener, looper != null ? new Handler(looper) : null, rows()));
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        for (Entry<E> entry : listeners) {
            if (entry.listener == listener) listeners.remove(entry);
        }
    }

    private static final class Entry<E> {
        final OrderedRealmCollectionChangeListener<RealmResults<E>> listener;
        final Handler handler;
        /** The rows as this listener was last told them. */
        volatile List<E> told;
        /** A telling is posted and has not run yet. */
        volatile boolean pending;

        Entry(OrderedRealmCollectionChangeListener<RealmResults<E>> listener, Handler handler, List<E> told) {
            this.listener = listener;
            this.handler = handler;
            this.told = told;
        }
    }
}
