/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served here):
 * a location in the in-process database. Writes apply at once and their tasks complete at once;
 * listeners hear of them on the main looper.
 */
package com.google.firebase.database;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, Collections.unmodifiableList(new ArrayList<>(path)), QuerySpec.DEFAULT);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(Paths.parse(pathString));
        return new DatabaseReference(database, child);
    }

    /** A child with a new time-ordered key. */
    @NonNull
    public DatabaseReference push() {
        return child(Repo.pushId());
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Nullable
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        database.repo.write(path, value);
        return Tasks.forResult(null);
    }

    /**
     * Keys are applied in map order even when one path lies under another, such as "a" and "a/b";
     * the library rejects such an overlapping update with a DatabaseException.
     */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        database.repo.update(path, update);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @NonNull
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    @NonNull
    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(database.url());
        for (String key : path) url.append('/').append(Uri.encode(key));
        return path.isEmpty() ? url + "/" : url.toString();
    }
}
