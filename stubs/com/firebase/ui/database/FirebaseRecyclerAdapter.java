/*
 * Stand-in for com.firebase.ui.database.FirebaseRecyclerAdapter (FirebaseUI firebase-ui-database; the
 * served artifact cannot be resolved here because its POM imports the unserved Firebase BOM): while
 * listening, keeps the query's children in query order from its child events and shows each as a
 * row, read as the options' model class.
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

/**
 * While it listens, the rows follow the query's child events. FirebaseUI also reports when each
 * batch of events is done (onDataChanged) and can start and stop listening with a lifecycle owner;
 * this stub does neither.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            int index = indexAfter(previousChildName);
            snapshots.add(index, snapshot);
            FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.ADDED, snapshot, index, -1);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            int index = indexOf(snapshot.getKey());
            snapshots.set(index, snapshot);
            FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.CHANGED, snapshot, index, -1);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            int index = indexOf(snapshot.getKey());
            snapshots.remove(index);
            FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.REMOVED, snapshot, index, -1);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            int oldIndex = indexOf(snapshot.getKey());
            snapshots.remove(oldIndex);
            int newIndex = indexAfter(previousChildName);
            snapshots.add(newIndex, snapshot);
            FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.MOVED, snapshot, newIndex, oldIndex);
        }

        // A cancelled query is dropped silently in this stub, unlike FirebaseUI, where the
        // DatabaseError is passed to the adapter's onError.
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        options.query.addChildEventListener(listener);
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        options.query.removeEventListener(listener);
        snapshots.clear();
        notifyDataSetChanged();
    }

    /** Swaps the query; a listening adapter starts over with the new query's children. */
    public void updateOptions(@NonNull FirebaseRecyclerOptions<T> options) {
        boolean wasListening = listening;
        stopListening();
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
        // The child is read into the model class again on each call in this stub, unlike
        // FirebaseUI, which caches the parsed model per key.
        return snapshots.get(position).getValue(options.modelClass);
    }

    @NonNull
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return listening ? snapshots.size() : 0;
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
        throw new IllegalArgumentException("Key not found: " + key);
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }
}
