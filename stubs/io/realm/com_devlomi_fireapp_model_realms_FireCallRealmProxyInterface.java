/* Stand-in for the Realm-generated proxy interface that FireCall implements
 * (io.realm.<package>_FireCallRealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

import com.devlomi.fireapp.model.realms.User;

public interface com_devlomi_fireapp_model_realms_FireCallRealmProxyInterface {
    String realmGet$callId();
    void realmSet$callId(String callId);
    String realmGet$phoneNumber();
    void realmSet$phoneNumber(String phoneNumber);
    boolean realmGet$isVideo();
    void realmSet$isVideo(boolean isVideo);
    int realmGet$duration();
    void realmSet$duration(int duration);
    int realmGet$type();
    void realmSet$type(int type);
    int realmGet$callType();
    void realmSet$callType(int callType);
    String realmGet$channel();
    void realmSet$channel(String channel);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
    User realmGet$user();
    void realmSet$user(User user);
}
