/*
 * Stand-in for com.google.firebase.database.OnDisconnect (firebase-database, not served here):
 * a write the server makes when this client's connection goes away. The in-process database never
 * loses its only client, so the write is accepted and kept but never applied while the app runs.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {

    private final DatabaseReference ref;
    private Object pendingValue;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        Values.toNode(value, 0L);
        pendingValue = value;
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "OnDisconnect " + ref + " -> " + pendingValue;
    }
}
