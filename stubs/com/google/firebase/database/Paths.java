/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served here.
 * Internal helper: splits a database path into keys and checks them the way the real client does
 * (no '.', '#', '$', '[' or ']' in a key; ".info" only at the root).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

final class Paths {

    private Paths() {
    }

    static List<String> parse(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString'");
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            boolean info = keys.isEmpty() && key.equals(".info");
            if (!info && !validKey(key)) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            keys.add(key);
        }
        return keys;
    }

    static boolean validKey(String key) {
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        return !key.isEmpty();
    }
}
