/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here): a plain
 * sign-in state for this process. A custom token (as made by the sign-in callable verifyOtp, an
 * unsigned token carrying "uid" and "phone_number") or a phone credential signs a user in; the
 * user stays signed in until signOut(). Task listeners run on the main thread.
 */
package com.google.firebase.auth;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    @NonNull
    public Task<AuthResult> signInWithCustomToken(@NonNull String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length < 2) throw new JSONException("not a token");
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
            JSONObject claims = new JSONObject(payload);
            String uid = claims.getString("uid");
            String phone = claims.optJSONObject("claims") != null ? claims.getJSONObject("claims").optString("phone_number", null) : null;
            return signIn(new FirebaseUser(uid, phone));
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN",
                    "The custom token format is incorrect. Please check the documentation."));
        }
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            String phone = ((PhoneAuthCredential) credential).phoneNumber;
            return signIn(new FirebaseUser(PhoneAuthProvider.uidFor(phone), phone));
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired."));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
