/*
 * Stand-in for com.google.firebase.functions.FirebaseFunctionsException (firebase-functions, not
 * served here): how a callable fails.
 */
package com.google.firebase.functions;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {

    /**
     * The real enum also has OK, UNAVAILABLE, UNAUTHENTICATED and more.
     */
    public enum Code { NOT_FOUND, INVALID_ARGUMENT, INTERNAL }

    private final Code code;

    FirebaseFunctionsException(@NonNull String message, @NonNull Code code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    @NonNull
    public Code getCode() {
        return code;
    }
}
