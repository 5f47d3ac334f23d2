/*
 * Stand-in for durdinapps.rxfirebase2.RxFirebaseDatabase (RxFirebase 2, com.github.FrangSierra:RxFirebase,
 * not served here): RxJava 2 sources over Firebase Database references and queries.
 */
package durdinapps.rxfirebase2;

import androidx.annotation.NonNull;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;

public class RxFirebaseDatabase {

    private RxFirebaseDatabase() {
    }

    /** Every value of the query while subscribed; cancelling the subscription removes the listener. */
    @NonNull
    public static Flowable<DataSnapshot> observeValueEvent(@NonNull Query query) {
        // This and observeChildEvent buffer every event under backpressure, while the library's
        // one-argument overloads use DROP.
        return Flowable.create(emitter -> {
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    emitter.onNext(snapshot);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    emitter.onError(error.toException());
                }
            };
            emitter.setCancellable(() -> query.removeEventListener(listener));
            query.addValueEventListener(listener);
        }, BackpressureStrategy.BUFFER);
    }

    /** The current value once; completes empty when there is no data at the location. */
    @NonNull
    public static Maybe<DataSnapshot> observeSingleValueEvent(@NonNull Query query) {
        return Maybe.create(emitter -> query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) emitter.onSuccess(snapshot);
                else emitter.onComplete();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                emitter.onError(error.toException());
            }
        }));
    }

    @NonNull
    public static Flowable<RxFirebaseChildEvent<DataSnapshot>> observeChildEvent(@NonNull Query query) {
        return Flowable.create(emitter -> {
            ChildEventListener listener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                    emitter.onNext(new RxFirebaseChildEvent<>(snapshot.getKey(), snapshot, previousChildName, RxFirebaseChildEvent.EventType.ADDED));
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                    emitter.onNext(new RxFirebaseChildEvent<>(snapshot.getKey(), snapshot, previousChildName, RxFirebaseChildEvent.EventType.CHANGED));
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    emitter.onNext(new RxFirebaseChildEvent<>(snapshot.getKey(), snapshot, RxFirebaseChildEvent.EventType.REMOVED));
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {
                    emitter.onNext(new RxFirebaseChildEvent<>(snapshot.getKey(), snapshot, previousChildName, RxFirebaseChildEvent.EventType.MOVED));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    emitter.onError(error.toException());
                }
            };
            emitter.setCancellable(() -> query.removeEventListener(listener));
            query.addChildEventListener(listener);
        }, BackpressureStrategy.BUFFER);
    }

    @NonNull
    public static Completable setValue(@NonNull DatabaseReference ref, Object value) {
        return Completable.create(emitter -> ref.setValue(value)
                .addOnSuccessListener(v -> emitter.onComplete())
                .addOnFailureListener(emitter::onError));
    }

    @NonNull
    public static Completable updateChildren(@NonNull DatabaseReference ref, @NonNull Map<String, Object> updateData) {
        return Completable.create(emitter -> ref.updateChildren(updateData)
                .addOnSuccessListener(v -> emitter.onComplete())
                .addOnFailureListener(emitter::onError));
    }
}
