/* Stand-in for the Realm-generated proxy interface that Preference2 implements
 * (io.realm.<package>_Preference2RealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

public interface com_devlomi_fireapp_model_realms_Preference2RealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String name);
    int realmGet$jobId();
    void realmSet$jobId(int type);
    boolean realmGet$isVoiceMessage();
    void realmSet$isVoiceMessage(boolean isRead);
}
