/*
 * Stand-in for com.firebase.ui.database.FirebaseRecyclerAdapter (FirebaseUI, firebase-ui-database;
 * its POM needs the Firebase BoM, which is not served here): a RecyclerView adapter over the children
 * of a query, kept in the query's order from the database's child events while listening. Each change
 * goes through onChildChanged, which notifies the RecyclerView of that row.
 */
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.common.ChangeEventType;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private ChildEventListener listener;

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listener != null) return;
        listener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                int index = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
                snapshots.add(index, snapshot);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.ADDED, snapshot, index, -1);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                int index = indexOf(snapshot.getKey());
                if (index < 0) return;
                snapshots.set(index, snapshot);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.CHANGED, snapshot, index, -1);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                int index = indexOf(snapshot.getKey());
                if (index < 0) return;
                snapshots.remove(index);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.REMOVED, snapshot, index, -1);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                int oldIndex = indexOf(snapshot.getKey());
                if (oldIndex < 0) return;
                snapshots.remove(oldIndex);
                int newIndex = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
                snapshots.add(newIndex, snapshot);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.MOVED, snapshot, newIndex, oldIndex);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        options.query.addChildEventListener(listener);
    }

    public void stopListening() {
        if (listener == null) return;
        options.query.removeEventListener(listener);
        listener = null;
        snapshots.clear();
        notifyDataSetChanged();
    }

    /** Swaps the query; a listening adapter keeps listening, to the new one. */
    public void updateOptions(@NonNull FirebaseRecyclerOptions<T> options) {
        boolean wasListening = listener != null;
        if (wasListening) stopListening();
        this.options = options;
        if (wasListening) startListening();
    }

    public void onChildChanged(@NonNull ChangeEventType type, @NonNull DataSnapshot snapshot, int newIndex, int oldIndex) {
        switch (type) {
            case ADDED:
                notifyItemInserted(newIndex);
                break;
            case CHANGED:
                notifyItemChanged(newIndex);
                break;
            case REMOVED:
                notifyItemRemoved(newIndex);
                break;
            case MOVED:
                notifyItemMoved(oldIndex, newIndex);
                break;
        }
    }

    @NonNull
    public T getItem(int position) {
        return options.parse(snapshots.get(position));
    }

    @NonNull
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) return i;
        }
        return -1;
    }
}
