/*
 * Stand-in for com.google.firebase.database.Query (firebase-database, not served here): a location
 * plus query parameters. Listeners get their first event and every later change on the main looper.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final QuerySpec spec;

    Query(FirebaseDatabase database, List<String> path, QuerySpec spec) {
        this.database = database;
        this.path = path;
        this.spec = spec;
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.repo.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        database.repo.addListener(this, listener, null, true);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        database.repo.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.repo.removeListener(this, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        database.repo.removeListener(this, listener);
    }

    /** Reads the current data once; the task is already complete when returned. */
    @NonNull
    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        source.setResult(new DataSnapshot(getRef(), Repo.view(database.repo.read(path), spec)));
        return source.getTask();
    }

    @NonNull
    public Query orderByChild(@NonNull String childPath) {
        checkNoOrder();
        // An argument such as "$key", "$value" or "$priority" fails here as an invalid path with a
        // DatabaseException; the library throws IllegalArgumentException and points to orderByKey,
        // orderByValue or orderByPriority instead.
        Paths.parse(childPath);
        return new Query(database, path, new QuerySpec(childPath, false, spec.hasEqualTo, spec.equalTo, spec.limitToLast));
    }

    @NonNull
    public Query orderByKey() {
        checkNoOrder();
        return new Query(database, path, new QuerySpec(null, true, spec.hasEqualTo, spec.equalTo, spec.limitToLast));
    }

    /**
     * Only the String form exists here; the library also has equalTo for double and boolean values
     * and with a key.
     */
    @NonNull
    public Query equalTo(String value) {
        if (spec.hasEqualTo) throw new IllegalArgumentException("Query: equalTo was already set");
        return new Query(database, path, new QuerySpec(spec.orderByChild, spec.orderByKey, true, value, spec.limitToLast));
    }

    @NonNull
    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (spec.limitToLast > 0) throw new IllegalArgumentException("Query: Can't call limitToLast on query with previously set limit!");
        return new Query(database, path, new QuerySpec(spec.orderByChild, spec.orderByKey, spec.hasEqualTo, spec.equalTo, limit));
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    private void checkNoOrder() {
        if (spec.hasOrder()) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Query)) return false;
        Query q = (Query) o;
        return database == q.database && path.equals(q.path) && spec.equals(q.spec);
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + spec.hashCode();
    }
}
