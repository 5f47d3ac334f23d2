/* Stand-in for the Realm-generated proxy interface that Preference2 implements
 * (io.realm.<package>_Preference2RealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

public interface E0_2 {
    String a1();
    void b2(String name);
    int x0();
    void h0(int type);
    boolean y0();
    void G0(boolean isRead);
}
