/* Stand-in for the Realm-generated proxy interface that UserPhone implements
 * (io.realm.<package>_UserPhoneRealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

public interface u0_2 {
    String realmGet$phone();
    void realmSet$phone(String phone);
    String realmGet$uid();
    void realmSet$uid(String uid);
}
