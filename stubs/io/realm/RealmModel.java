/* Stand-in for Realm Java's io.realm.RealmModel: the marker every stored model class carries. */
package io.realm;

public interface RealmModel {
}
