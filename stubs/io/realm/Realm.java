/* Stand-in for Realm Java's io.realm.Realm: an in-memory object store shared by the whole process.
 * Stored ("managed") objects are the very objects handed to copyToRealm(OrUpdate), so changes made
 * through their setters inside a transaction are the stored data. Objects identify themselves by the
 * field marked @PrimaryKey. A commit stores new objects linked from stored ones, clears links to
 * deleted ones, and has live RealmResults computed again and their change listeners told (after the
 * commit, on each listener's looper). One Realm instance per thread, as Realm does. */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Realm implements Closeable {

    private static final Object LOCK = new Object();
    /**
     * Stored objects are ordinary shared Java objects, read with no thread check. Unlike Realm,
     * which throws an IllegalStateException when a managed object is used on a thread other than
     * the one that loaded it, a managed object can be used from any thread here.
     */
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    private static final List<WeakReference<RealmResults<?>>> LIVE = new ArrayList<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();
    private static final AtomicInteger OPEN_TRANSACTIONS = new AtomicInteger();
    private static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private volatile boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Unlike Realm, which counts each instance it hands out so that every call needs a matching
     * close(), this stub returns the thread's one cached instance and keeps no count.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = INSTANCES.get();
        if (realm == null || realm.configuration != configuration) {
            realm = new Realm(configuration);
            INSTANCES.set(realm);
        }
        return realm;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Only this instance's flag is checked. Unlike Realm, where beginning a write transaction
     * waits until another thread's write transaction ends, write transactions on several threads
     * can be open at once here.
     */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
        OPEN_TRANSACTIONS.incrementAndGet();
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (LOCK) {
            linkStoredObjects();
            for (Iterator<WeakReference<RealmResults<?>>> it = LIVE.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) it.remove();
                else live.add(results);
            }
        }
        endTransaction();
        for (RealmResults<?> results : live) {
            results.onCommit();
        }
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Unlike Realm, which cancels the transaction and discards its changes when the block
            // throws, this only clears the flag. Setter changes on stored objects, and objects
            // already stored by copyToRealm, stay in the store.
            endTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores the object (and the objects it links to); fails when its primary key is taken. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        checkNotNull(object);
        synchronized (LOCK) {
            return (E) manage((RealmObject) object, false, new IdentityHashMap<>());
        }
    }

    /** Stores the object, or copies its fields onto the stored object with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkNotNull(object);
        synchronized (LOCK) {
            return (E) manage((RealmObject) object, true, new IdentityHashMap<>());
        }
    }

    /** A detached deep copy of a stored object: changing it does not change the store. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkNotNull(realmObject);
        RealmObject o = (RealmObject) realmObject;
        if (!o.managed || o.deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        synchronized (LOCK) {
            return (E) detach(o, new IdentityHashMap<>());
        }
    }

    /** Detached deep copies of stored objects, in order. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) copies.add(copyFromRealm(realmObject));
        return copies;
    }

    /** Instances hold no native resources here, so closing one releases nothing. */
    @Override
    public void close() {
    }

    /** The store is shared in memory, so every instance already sees the latest data. */
    public void refresh() {
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (LOCK) {
            for (List<RealmObject> objects : STORE.values()) {
                for (RealmObject o : objects) o.deleted = true;
            }
            STORE.clear();
        }
    }

    // ---- store internals (package-private) ----

    private void endTransaction() {
        inTransaction = false;
        OPEN_TRANSACTIONS.decrementAndGet();
    }

    /** Writes need an open write transaction (the store is shared, so any instance's counts). */
    static void checkInTransaction() {
        if (OPEN_TRANSACTIONS.get() == 0) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    static void register(RealmResults<?> results) {
        synchronized (LOCK) {
            LIVE.add(new WeakReference<>(results));
        }
    }

    static <E> List<E> objectsOf(Class<E> clazz) {
        synchronized (LOCK) {
            List<RealmObject> objects = STORE.get(clazz);
            return objects == null ? new ArrayList<>() : new ArrayList<>((List<E>) objects);
        }
    }

    static void removeObject(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> objects = STORE.get(object.getClass());
            if (objects != null) {
                for (Iterator<RealmObject> it = objects.iterator(); it.hasNext(); ) {
                    if (it.next() == object) it.remove();
                }
            }
            object.deleted = true;
        }
    }

    /** Instance fields of a model class, its own and inherited, up to RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    private static Field findField(Class<?> clazz, String name) {
        if (!RealmObject.class.isAssignableFrom(clazz)) return null;
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks that each part of a dotted field path names a field (or accessor) of its class. */
    static void checkField(Class<?> clazz, String path) {
        Class<?> c = clazz;
        for (String part : path.split("\\.")) {
            Field f = findField(c, part);
            if (f != null) {
                c = f.getType();
                continue;
            }
            Method m = accessor(c, part);
            if (m == null) {
                throw new IllegalArgumentException("Invalid query: field '" + part + "' not found in class '" + c.getSimpleName() + "'.");
            }
            c = m.getReturnType();
        }
    }

    /**
     * Unlike Realm, whose queries accept only the model's persisted field names, this stub also
     * resolves a public no-argument, non-void method named as the part or with a get or is prefix,
     * so "active" also matches isActive().
     */
    private static Method accessor(Class<?> clazz, String name) {
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String candidate : new String[]{name, "get" + cap, "is" + cap}) {
            try {
                Method m = clazz.getMethod(candidate);
                if (m.getReturnType() != void.class) return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /** The value at a dotted field path ("group.isActive"), or null when a link on the way is null. */
    static Object fieldValue(Object row, String path) {
        Object value = row;
        for (String part : path.split("\\.")) {
            if (value == null) return null;
            Field f = findField(value.getClass(), part);
            if (f != null) {
                value = get(f, value);
                continue;
            }
            Method m = accessor(value.getClass(), part);
            if (m == null) {
                throw new IllegalArgumentException("Invalid query: field '" + part + "' not found in class '" + value.getClass().getSimpleName() + "'.");
            }
            try {
                value = m.invoke(value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Orders values as Realm sorts them: nulls first, numbers by value, the rest by natural order. */
    static int compareValues(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static RealmObject findByKey(Class<?> clazz, Field key, Object value) {
        List<RealmObject> objects = STORE.get(clazz);
        if (objects == null) return null;
        for (RealmObject o : objects) {
            if (Objects.equals(get(key, o), value)) return o;
        }
        return null;
    }

    /** Stores an object and the objects it links to; update decides what a taken primary key does. */
    private static RealmObject manage(RealmObject object, boolean update, Map<RealmObject, RealmObject> seen) {
        if (object.managed && !object.deleted) return object;
        RealmObject done = seen.get(object);
        if (done != null) return done;
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        RealmObject existing = key != null ? findByKey(clazz, key, get(key, object)) : null;
        if (existing != null) {
            if (!update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(key, object)
                        + " in " + clazz.getSimpleName());
            }
            seen.put(object, existing);
            for (Field f : fields(clazz)) {
                set(f, existing, managedValue(get(f, object), update, seen, true));
            }
            return existing;
        }
        seen.put(object, object);
        // Unlike Realm, whose copyToRealm returns a separate managed copy and leaves the argument
        // unmanaged, the argument itself becomes managed here.
        object.managed = true;
        object.deleted = false;
        STORE.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
        for (Field f : fields(clazz)) {
            Object value = get(f, object);
            Object stored = managedValue(value, update, seen, false);
            if (stored != value) set(f, object, stored);
        }
        return object;
    }

    private static Object managedValue(Object value, boolean update, Map<RealmObject, RealmObject> seen, boolean copyList) {
        if (value instanceof RealmObject) {
            RealmObject o = (RealmObject) value;
            return o.deleted ? null : manage(o, update, seen);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = (RealmList<Object>) value;
            RealmList<Object> target = copyList ? new RealmList<>() : list;
            if (copyList) target.addAll(list);
            for (int i = target.size() - 1; i >= 0; i--) {
                Object item = target.get(i);
                if (item instanceof RealmObject) {
                    if (((RealmObject) item).deleted) target.remove(i);
                    else target.set(i, manage((RealmObject) item, update, seen));
                }
            }
            return target;
        }
        return value;
    }

    /** At commit: objects newly linked from stored ones are stored, links to deleted ones cleared. */
    private static void linkStoredObjects() {
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> objects : STORE.values()) all.addAll(objects);
        Map<RealmObject, RealmObject> seen = new IdentityHashMap<>();
        for (RealmObject o : all) {
            if (o.deleted) continue;
            for (Field f : fields(o.getClass())) {
                Object value = get(f, o);
                Object stored = managedValue(value, true, seen, false);
                if (stored != value) set(f, o, stored);
            }
        }
    }

    /** A detached copy of a stored object and of everything it links to. */
    private static Object detach(RealmObject object, Map<RealmObject, RealmObject> copies) {
        RealmObject copy = copies.get(object);
        if (copy != null) return copy;
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model needs a no-argument constructor: " + object.getClass(), e);
        }
        copies.put(object, copy);
        for (Field f : fields(object.getClass())) {
            Object value = get(f, object);
            if (value instanceof RealmObject) {
                value = detach((RealmObject) value, copies);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? detach((RealmObject) item, copies) : item);
                }
                value = list;
            }
            set(f, copy, value);
        }
        return copy;
    }
}
