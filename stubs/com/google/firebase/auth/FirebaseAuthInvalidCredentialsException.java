/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth, not
 * served here): a malformed or expired credential or token.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(errorCode, detailMessage);
    }
}
