/* Stand-in for the Realm-generated proxy interface that Token implements
 * (io.realm.<package>_TokenRealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

public interface com_devlomi_fireapp_model_realms_TokenRealmProxyInterface {
    String realmGet$messageKey();
    void realmSet$messageKey(String token);
}
