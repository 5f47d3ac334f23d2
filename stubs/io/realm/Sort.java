/* Stand-in for Realm Java's io.realm.Sort: the direction of a sort. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
