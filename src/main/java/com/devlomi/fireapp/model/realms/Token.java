/*
 * Persists a single token string; the one-argument constructor stores it through a(), and b()
 * reads it back.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.w0_2;

public class Token extends RealmObject implements w0_2 {

    private String messageKey;

    @Override
    public String b() {
        return messageKey;
    }

    @Override
    public void a(String token) {
        this.messageKey = token;
    }



    public Token() {
    }

    public Token(String token) {
        a(token);
    }
}
