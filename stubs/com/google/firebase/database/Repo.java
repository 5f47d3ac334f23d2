/*
 * Stand-in for the Firebase Realtime Database server and client cache (com.google.firebase:firebase-database),
 * which is not served here. Internal engine of the stand-in: one in-process JSON-like tree (leaves are
 * String, Long, Double, Boolean; branches are sorted maps, never empty), starting with the admin's
 * data (AdminData), written copy-on-write so a snapshot never changes after it is taken. Writes
 * apply at once; value and child events of the listeners whose data changed are posted to the main
 * looper, as the real client delivers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

final class Repo {

    /** Firebase key order: keys that read as 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib) != 0 ? ia.compareTo(ib) : a.compareTo(b);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler;

    Repo() {
        Looper main = Looper.getMainLooper();
        // With no main looper, as on a plain JVM, events run inline on the writing thread while
        // the lock is held; the library always delivers them on the main thread.
        mainHandler = main == null ? null : new Handler(main);
        root = Values.toNode(AdminData.tree(), System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- reads and writes

    synchronized Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) return infoNode(path);
        return at(root, path, 0);
    }

    synchronized void write(List<String> path, Object value) {
        checkWritable(path);
        Object node = Values.toNode(value, System.currentTimeMillis());
        root = put(root, path, 0, node);
        fireEvents();
    }

    /** Multi-path update: each key is a path relative to base; all parts apply before any event fires. */
    synchronized void update(List<String> base, Map<String, Object> values) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> parts = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(Paths.parse(e.getKey()));
            checkWritable(path);
            parts.put(path, Values.toNode(e.getValue(), now));
        }
        for (Map.Entry<List<String>, Object> p : parts.entrySet()) {
            root = put(root, p.getKey(), 0, p.getValue());
        }
        fireEvents();
    }

    private static void checkWritable(List<String> path) {
        if (!path.isEmpty() && path.get(0).startsWith(".")) {
            throw new DatabaseException("Invalid write location: /" + String.join("/", path));
        }
    }

    /**
     * ".info/connected" is always true and ".info/serverTimeOffset" always 0 here, and other
     * ".info" children read as null; the library reports the live connection state and the
     * estimated clock offset.
     */
    private static Object infoNode(List<String> path) {
        if (path.size() == 2 && path.get(1).equals("connected")) return Boolean.TRUE;
        if (path.size() == 2 && path.get(1).equals("serverTimeOffset")) return 0L;
        return null;
    }

    @SuppressWarnings("unchecked")
    static Object at(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(path.get(i)) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : Collections.unmodifiableSortedMap(copy);
    }

    // ---------------------------------------------------------------- queries

    /** The data a query sees: the node itself, or for a query with parameters its children in query order. */
    @SuppressWarnings("unchecked")
    static Object view(Object node, QuerySpec spec) {
        if (!spec.hasParams()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (spec.orderByChild != null) {
            entries.sort((a, b) -> {
                int c = Values.compare(childValue(a.getValue(), spec.orderByChild), childValue(b.getValue(), spec.orderByChild));
                return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        if (spec.hasEqualTo) {
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> e : entries) {
                // Without orderByKey or orderByChild, this compares each child's own value; the
                // library filters on priority in that case.
                Object v = spec.orderByKey ? e.getKey()
                        : spec.orderByChild != null ? childValue(e.getValue(), spec.orderByChild)
                        : e.getValue();
                if (Values.compare(v, spec.equalTo) == 0) kept.add(e);
            }
            entries = kept;
        }
        if (spec.limitToLast > 0 && entries.size() > spec.limitToLast) {
            entries = entries.subList(entries.size() - spec.limitToLast, entries.size());
        }
        if (entries.isEmpty()) return null;
        LinkedHashMap<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) ordered.put(e.getKey(), e.getValue());
        return Collections.unmodifiableMap(ordered);
    }

    private static Object childValue(Object node, String childPath) {
        return at(node, Paths.parse(childPath), 0);
    }

    // ---------------------------------------------------------------- listeners

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        Object last;
        boolean delivered;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener v, ChildEventListener c, boolean once) {
            this.query = query;
            this.valueListener = v;
            this.childListener = c;
            this.once = once;
        }
    }

    synchronized void addListener(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child, once);
        if (!once) registrations.add(r);
        deliver(r, true);
    }

    synchronized void removeListener(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.valueListener == listener || r.childListener == listener) && r.query.equals(query)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private void fireEvents() {
        for (Registration r : new ArrayList<>(registrations)) deliver(r, false);
    }

    /** Posts the events this registration has not seen yet; a first delivery always posts a value event. */
    private void deliver(Registration r, boolean initial) {
        Object now = view(read(r.query.path), r.query.spec);
        if (!initial && r.delivered && Objects.equals(asList(r.last), asList(now))) return;
        Object before = r.last;
        r.last = now;
        r.delivered = true;
        DatabaseReference ref = r.query.getRef();
        if (r.valueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(ref, now);
            post(r, () -> r.valueListener.onDataChange(snapshot));
        } else {
            postChildEvents(r, ref, before, now);
        }
    }

    @SuppressWarnings("unchecked")
    private void postChildEvents(Registration r, DatabaseReference ref, Object before, Object now) {
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.emptyMap();
        Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                post(r, () -> r.childListener.onChildRemoved(s));
            }
        }
        List<String> oldCommon = new ArrayList<>();
        for (String k : old.keySet()) if (cur.containsKey(k)) oldCommon.add(k);
        Set<String> moved = movedKeys(oldCommon, cur, old);
        String previous = null;
        // Events go out child by child in query order, with a changed child's onChildChanged
        // posted before its onChildMoved; the library sends all removals first, then all
        // additions, then all moves, then all changes.
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            String key = e.getKey();
            String prev = previous;
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            if (!old.containsKey(key)) {
                post(r, () -> r.childListener.onChildAdded(s, prev));
            } else {
                if (!Objects.equals(old.get(key), e.getValue())) {
                    post(r, () -> r.childListener.onChildChanged(s, prev));
                    // only a changed child can change its place in the order
                    if (moved.contains(key)) post(r, () -> r.childListener.onChildMoved(s, prev));
                }
            }
            previous = key;
        }
    }

    /** Keys present before and after whose predecessor among those keys changed. */
    private static Set<String> movedKeys(List<String> oldCommon, Map<String, Object> cur, Map<String, Object> old) {
        List<String> newCommon = new ArrayList<>();
        for (String k : cur.keySet()) if (old.containsKey(k)) newCommon.add(k);
        Set<String> moved = new HashSet<>();
        for (int i = 0; i < newCommon.size(); i++) {
            int j = oldCommon.indexOf(newCommon.get(i));
            String prevNew = i == 0 ? null : newCommon.get(i - 1);
            String prevOld = j == 0 ? null : oldCommon.get(j - 1);
            if (!Objects.equals(prevNew, prevOld)) moved.add(newCommon.get(i));
        }
        return moved;
    }

    private void post(Registration r, Runnable event) {
        Runnable guarded = () -> {
            if (r.active) event.run();
        };
        if (mainHandler == null) guarded.run();
        else mainHandler.post(guarded);
    }

    /** Order-sensitive form of a view, so a reordered query result counts as a change. */
    @SuppressWarnings("unchecked")
    private static Object asList(Object view) {
        return view instanceof Map ? new ArrayList<>(((Map<String, Object>) view).entrySet()) : view;
    }

    // ---------------------------------------------------------------- push ids

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    /** 20 characters: 8 encode the time in ms, 12 are random (incremented within one ms), so ids sort by creation. */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        if (!key.equals("0") && (key.startsWith("0") || key.startsWith("-0"))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
