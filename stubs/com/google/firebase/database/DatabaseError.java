/*
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served here):
 * the reason a listener or operation was cancelled.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * Carries only a message; the library's DatabaseError also offers getCode() and getDetails().
 */
public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public static DatabaseError fromException(@NonNull Throwable e) {
        return new DatabaseError("An exception occurred: " + e.getMessage());
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
