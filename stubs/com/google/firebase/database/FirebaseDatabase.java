/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served here):
 * the entry point to the in-process database tree (see Repo). References print as URLs under URL,
 * and getReferenceFromUrl turns such a URL back into a reference.
 */
package com.google.firebase.database;

import android.net.Uri;

import androidx.annotation.NonNull;

public class FirebaseDatabase {

    private static final String URL = "https://fireapp-default-rtdb.firebaseio.com";
    private static FirebaseDatabase instance;

    final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, java.util.Collections.emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, Paths.parse(path));
    }

    @NonNull
    public DatabaseReference getReferenceFromUrl(@NonNull String url) {
        if (!url.startsWith(URL)) {
            throw new DatabaseException("Invalid URL (" + url + ") passed to getReference(). URL was expected to match configured Database URL: " + URL);
        }
        String path = Uri.decode(url.substring(URL.length()));
        return getReference(path);
    }

    String url() {
        return URL;
    }
}
