/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served here):
 * an unchanging copy of the data at a location (children in query order for a query).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> keys = Paths.parse(path);
        return new DataSnapshot(ref.child(path), Repo.at(node, keys, 0));
    }

    public boolean hasChild(@NonNull String path) {
        return Repo.at(node, Paths.parse(path), 0) != null;
    }

    public boolean exists() {
        return node != null;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    /** Map, List, Long, Double, String, Boolean, or null when there is no data. */
    @Nullable
    public Object getValue() {
        return Values.toJava(node);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return Values.convert(node, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
