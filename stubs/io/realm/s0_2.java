/* Stand-in for the Realm-generated proxy interface that Chat implements
 * (io.realm.<package>_ChatRealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;

public interface s0_2 {
    String n();
    void d(String chatId);
    User realmGet$user();
    void realmSet$user(User user);
    String b0();
    void a0(String lastMessageTimestamp);
    Message H0();
    void Y0(Message lastMessage);
    RealmList B1();
    void r0(RealmList messages);
    int j1();
    void N0(int unReadCount);
    String g0();
    void s0(String firstUnreadMessageId);
    int y1();
    void a2(int notificationId);
    boolean Z0();
    void o0(boolean muted);
}
