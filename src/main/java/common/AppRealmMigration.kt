/*
 * The Realm migration that MyApp registers with schema version 11. The local store keeps no
 * older schema on disk, so there is no step to run.
 */
package common

import io.realm.DynamicRealm
import io.realm.RealmMigration

class AppRealmMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    }
}
