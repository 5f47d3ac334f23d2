/*
 * Persists a single token string; the one-argument constructor stores it through a(), and b()
 * reads it back.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.w0_2;

public class Token extends RealmObject implements w0_2 {

    private String token;

    @Override
    public String b() {
        return token;
    }

    @Override
    public void a(String token) {
        this.token = token;
    }



    public Token() {
    }

    public Token(String token) {
        a(token);
    }
}
