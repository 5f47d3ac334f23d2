/* Stand-in for Realm Java's io.realm.Case: whether string conditions honour letter case. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
