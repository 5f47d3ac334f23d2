/* Stand-in for the Realm-generated proxy interface that Conversation implements
 * (io.realm.<package>_ConversationRealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

import com.devlomi.fireapp.model.realms.User;

public interface q0_2 {
    RealmList<User> F();
    void K(RealmList<User> users);
    String U();
    void G(String lastMessage);
    String f0();
    void h1(String name);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
}
