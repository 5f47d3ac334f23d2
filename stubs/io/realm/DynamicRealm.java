/* Stand-in for Realm Java's io.realm.DynamicRealm, the schema-level handle a RealmMigration receives.
 * The in-memory store keeps no files, so no migration ever runs and the handle has no members. */
package io.realm;

public final class DynamicRealm {
    DynamicRealm() {
    }
}
