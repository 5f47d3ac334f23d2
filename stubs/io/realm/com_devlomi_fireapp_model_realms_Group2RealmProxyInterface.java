/* Stand-in for the Realm-generated proxy interface that Group2 implements
 * (io.realm.<package>_Group2RealmProxyInterface, under the name Realm generates): its field
 * accessors, named realmGet$<field> and realmSet$<field> as Realm names them. */
package io.realm;

public interface com_devlomi_fireapp_model_realms_Group2RealmProxyInterface {
    String realmGet$groupId();
    void realmSet$groupId(String groupId);
    String realmGet$groupName();
    void realmSet$groupName(String groupName);
    String realmGet$description();
    void realmSet$description(String description);
    boolean realmGet$isActive();
    void realmSet$isActive(boolean isActive);
    RealmList realmGet$admins();
    void realmSet$admins(RealmList admins);
    RealmList realmGet$users();
    void realmSet$users(RealmList users);
    boolean realmGet$isArchived();
    void realmSet$isArchived(boolean isArchived);
    boolean realmGet$isDeleted();
    void realmSet$isDeleted(boolean isDeleted);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
}
