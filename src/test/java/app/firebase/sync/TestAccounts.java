package app.firebase.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.AdminData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import android.net.Uri;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import app.media.AppPrefs;
import io.realm.Realm;
import io.realm.RealmList;

/** Test set-up shared by the local-store and server-side tests: a clean store and a signed-in user. */
public final class TestAccounts {
    private TestAccounts() {
    }

    /** Fresh local store, database (holding only the admin's data) and preferences, signed in as uid with phone. */
    public static Context start(String uid, String phone) {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        AppPrefs.init(context);
        AppPrefs.clearAll();
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
        dropListeners();
        FirebaseDatabase.getInstance().getReference().setValue(AdminData.tree());
        signIn(uid, phone);
        AppPrefs.setUid(uid);
        AppPrefs.setPhone(phone);
        return context;
    }

    /**
     * Ends the database listeners of the screens and services that earlier tests left running: the
     * stand-in lives as long as the JVM (as the real client lives as long as the process), so they
     * would otherwise hear this test's writes.
     */
    private static void dropListeners() {
        Object repo = ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "repo");
        synchronized (repo) {
            List<Object> registrations = ReflectionHelpers.getField(repo, "registrations");
            for (Object registration : registrations) ReflectionHelpers.setField(registration, "active", false);
            registrations.clear();
        }
    }

    /** The network that the context's ConnectivityManager reports is connected to the internet. */
    public static void online(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** A RealmList holding the given items, for model fields that take one. */
    @SafeVarargs
    public static <T> RealmList<T> realmList(T... items) {
        RealmList<T> list = new RealmList<>();
        java.util.Collections.addAll(list, items);
        return list;
    }

    public static void signIn(String uid, String phone) {
        String payload = "{\"uid\":\"" + uid + "\",\"claims\":{\"phone_number\":\"" + phone + "\"}}";
        String token = "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        FirebaseAuth.getInstance().signInWithCustomToken(token);
        idle();
    }

    /** Writes a value into the database stand-in. */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value stored at a database path, as Firebase hands it out (maps, Long, String...). */
    public static Object valueAt(String path) {
        Object[] result = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    /** Puts a file into the storage stand-in and returns its gs:// address. */
    public static String upload(String path, File file) {
        FirebaseStorage.getInstance().getReference().child(path).putFile(Uri.fromFile(file));
        idle();
        return "gs://fireapp.appspot.com/" + path;
    }

    /** Runs what the database and storage stand-ins posted to the main thread. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread until value gives something other than null or false (10 s at most). */
    @NonNull
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            if (System.currentTimeMillis() >= end) throw new IllegalStateException("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
