/*
 * Keeps Firebase listeners, keyed by each reference's toString(), so that all of them can be
 * detached in one call. Each add method calls addValueEventListener on the reference and stores it.
 * removeAllListeners passes every stored key to getReference and calls removeEventListener on it (also for
 * childListeners), emptying each map as it goes.
 */
package app.media;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListenerRegistry {

    HashMap valueListeners = new HashMap<>();
    HashMap childListeners = new HashMap<>();
    HashMap pendingListeners = new HashMap<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();


    private DatabaseReference getReference(String reference) {
        return database.getReferenceFromUrl(reference);
    }


    public void addValueListener(DatabaseReference reference, ValueEventListener eventListener) {
        String ref = reference.toString();
        // Only one listener is kept per reference string. A second call for the same reference is
        // ignored even with a different listener, and addValueEventListener is not called again.
        if (valueListeners.containsKey(ref)) return;
        reference.addValueEventListener(eventListener);
        valueListeners.put(ref, eventListener);
    }

    public void addPendingListener(DatabaseReference reference, ValueEventListener eventListener) {
        String ref = reference.toString();
        // pendingListeners is a separate map, so one reference can have an entry both here and in
        // valueListeners.
        if (pendingListeners.containsKey(ref)) return;
        reference.addValueEventListener(eventListener);
        pendingListeners.put(ref, eventListener);
    }


    public void removeAllListeners() {
        // This iterator walks valueListeners, and removing through it avoids a
        // ConcurrentModificationException while the map is emptied.
        Iterator childIterator = valueListeners.entrySet().iterator();

        while (childIterator.hasNext()) {
            Map.Entry e = (Map.Entry) childIterator.next();
            getReference((String) e.getKey()).removeEventListener((ValueEventListener) e.getValue());
            childIterator.remove();
        }

        Iterator pendingIterator = pendingListeners.entrySet().iterator();

        while (pendingIterator.hasNext()) {
            Map.Entry e = (Map.Entry) pendingIterator.next();
            getReference((String) e.getKey()).removeEventListener((ValueEventListener) e.getValue());
            pendingIterator.remove();
        }


        Iterator iterator = childListeners.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry e = (Map.Entry) iterator.next();
            getReference((String) e.getKey()).removeEventListener((ChildEventListener) e.getValue());
            iterator.remove();
        }

    }

    public void removeValueListener(DatabaseReference reference, ValueEventListener eventListener) {
        reference.removeEventListener(eventListener);
        // The entry is dropped by key whether or not the stored listener is the one given.
        valueListeners.remove(reference.toString());
    }


}
