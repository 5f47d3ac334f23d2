/* Stand-in for the Realm-generated proxy interface that Group2 implements
 * (io.realm.<package>_Group2RealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

public interface C0_2 {
    String V();
    void P(String groupId);
    String U();
    void G(String groupName);
    String D1();
    void e0(String description);
    boolean j0();
    void F0(boolean isActive);
    RealmList v1();
    void g1(RealmList admins);
    RealmList F();
    void K(RealmList users);
    boolean T1();
    void d2(boolean isArchived);
    boolean e2();
    void Q1(boolean isDeleted);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
}
