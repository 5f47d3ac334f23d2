/* Stand-in for Realm Java's io.realm.exceptions.RealmMigrationNeededException: a stored file's schema
 * is older than the configured one and has no migration. */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
    }
}
