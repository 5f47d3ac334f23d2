/*
 * Persists a pairing of a user uid with a phone number. The two-argument constructor fills both
 * fields through the realmSet$ accessors, and the no-argument one leaves both null for Realm to
 * fill.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_devlomi_fireapp_model_realms_UserPhoneRealmProxyInterface;

public class UserPhone extends RealmObject implements com_devlomi_fireapp_model_realms_UserPhoneRealmProxyInterface {
    private String phone;

    @PrimaryKey
    private String uid;

    public UserPhone(String uid, String phone) {
        realmSet$uid(uid);
        realmSet$phone(phone);
    }

    public UserPhone() {

    }

    public String getUid() {
        return realmGet$uid();
    }

    /**
     * No public getter wraps the phone; callers read it through realmGet$phone.
     */
    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }
}
