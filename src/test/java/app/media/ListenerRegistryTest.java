/*
 * Checks that ListenerRegistry attaches at most one value listener per Firebase reference, and
 * that removeAllListeners detaches what it attached. Recorder keeps each snapshot value, so
 * callbacks can be counted after the main looper is idled.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerRegistryTest {

    /**
     * Collects delivered values in arrival order; cancellation is ignored.
     */
    static class Recorder implements ValueEventListener {
        final List<Object> values = new ArrayList<>();

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            values.add(snapshot.getValue());
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    }

    @Test
    public void removeAllListenersDetachesEveryListenerItKeeps() {
        DatabaseReference typing = FirebaseDatabase.getInstance().getReference("typingStat/u1/me");
        ListenerRegistry registry = new ListenerRegistry();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // first sees two values: the initial one delivered on attaching, and 1 after the write.
        // second never sees any, because the registry already holds a listener for typing.
        registry.addValueListener(typing, first);
        registry.addValueListener(typing, second);   // same reference: ignored
        typing.setValue(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, first.values.size());
        assertEquals(0, second.values.size());

        // After removal, the write of 2 reaches no listener, so first stays at two values.
        registry.removeAllListeners();
        typing.setValue(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, first.values.size());
    }
}
