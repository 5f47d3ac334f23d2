/*
 * Stand-in for com.google.firebase.functions.FirebaseFunctions (firebase-functions, not served here):
 * the callables run in this process (see Callables) instead of on Cloud Functions.
 */
package com.google.firebase.functions;

import androidx.annotation.NonNull;

public class FirebaseFunctions {

    private static FirebaseFunctions instance;

    private FirebaseFunctions() {
    }

    @NonNull
    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) instance = new FirebaseFunctions();
        return instance;
    }

    @NonNull
    public HttpsCallableReference getHttpsCallable(@NonNull String name) {
        return new HttpsCallableReference(name);
    }
}
