/* Stand-in for the Realm-generated proxy interface that UserPhone implements
 * (io.realm.<package>_UserPhoneRealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

public interface com_devlomi_fireapp_model_realms_UserPhoneRealmProxyInterface {
    String realmGet$phone();
    void realmSet$phone(String phone);
    String realmGet$uid();
    void realmSet$uid(String uid);
}
