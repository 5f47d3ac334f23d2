/* Stand-in for the Realm-generated proxy interface that FireCall implements
 * (io.realm.<package>_FireCallRealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

import com.devlomi.fireapp.model.realms.User;

public interface y0_2 {
    String d1();
    void B0(String callId);
    String P1();
    void i0(String phoneNumber);
    boolean i2();
    void N1(boolean isVideo);
    int realmGet$duration();
    void L1(int duration);
    int d0();
    void R0(int type);
    int t1();
    void I0(int callType);
    String l2();
    void P0(String channel);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
    User realmGet$user();
    void realmSet$user(User user);
}
