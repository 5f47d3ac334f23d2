/*
 * Persists a single token string; the one-argument constructor stores it through
 * realmSet$messageKey(), and realmGet$messageKey() reads it back.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_TokenRealmProxyInterface;

public class Token extends RealmObject implements com_devlomi_fireapp_model_realms_TokenRealmProxyInterface {

    private String messageKey;

    @Override
    public String realmGet$messageKey() {
        return messageKey;
    }

    @Override
    public void realmSet$messageKey(String token) {
        this.messageKey = token;
    }



    public Token() {
    }

    public Token(String token) {
        realmSet$messageKey(token);
    }
}
