/* Stand-in for the Realm-generated proxy interface that Chat implements
 * (io.realm.<package>_ChatRealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;

public interface com_devlomi_fireapp_model_realms_ChatRealmProxyInterface {
    String realmGet$chatId();
    void realmSet$chatId(String chatId);
    User realmGet$user();
    void realmSet$user(User user);
    String realmGet$lastMessageTimestamp();
    void realmSet$lastMessageTimestamp(String lastMessageTimestamp);
    Message realmGet$lastMessage();
    void realmSet$lastMessage(Message lastMessage);
    RealmList realmGet$messages();
    void realmSet$messages(RealmList messages);
    int realmGet$unReadCount();
    void realmSet$unReadCount(int unReadCount);
    String realmGet$firstUnreadMessageId();
    void realmSet$firstUnreadMessageId(String firstUnreadMessageId);
    int realmGet$notificationId();
    void realmSet$notificationId(int notificationId);
    boolean realmGet$muted();
    void realmSet$muted(boolean muted);
}
