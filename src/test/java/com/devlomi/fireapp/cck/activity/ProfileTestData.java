/*
 * Static helpers are shared by the profile screen tests. Callers run reset in setUp before signIn,
 * because reset signs the user out. value, idle and idleUntil all run the main looper so database
 * callbacks posted to it get a chance to run before the test reads anything.
 */
package com.devlomi.fireapp.cck.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.AdminData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test data for the profile screens: a fresh database (the admin's data only), a signed-in user, reads and waits. */
public final class ProfileTestData {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private ProfileTestData() {
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static void reset() {
        // setValue on the root replaces the whole tree, dropping anything earlier tests wrote.
        db().setValue(AdminData.tree());
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    public static void signIn(String uid) {
        String claims = Base64.encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Only the middle part carries claims, here the uid alone; no idle follows, so callers
        // idle before relying on the sign-in.
        FirebaseAuth.getInstance().signInWithCustomToken("h." + claims + ".s");
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        // Even indices are keys and odd ones values; an odd count throws at pairs[i + 1], a
        // non-String key throws ClassCastException, and a repeated key keeps the last value.
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 tries of 20 ms, about four seconds, and it returns quietly whether or not
        // the condition ever held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    public static Object value(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand the value back to this method.
        Object[] result = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null comes back if the callback did not run during idle(), was cancelled, or found no
        // data, and the caller cannot tell these apart.
        return result[0];
    }
}
