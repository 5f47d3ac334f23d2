/* Stand-in for the Realm-generated proxy interface that Conversation implements
 * (io.realm.<package>_ConversationRealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

import com.devlomi.fireapp.model.realms.User;

public interface com_devlomi_fireapp_model_realms_ConversationRealmProxyInterface {
    RealmList<User> realmGet$users();
    void realmSet$users(RealmList<User> users);
    String realmGet$lastMessage();
    void realmSet$lastMessage(String lastMessage);
    String realmGet$name();
    void realmSet$name(String name);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
}
