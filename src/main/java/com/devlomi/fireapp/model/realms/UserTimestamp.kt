/*
 * Pairs a user with a stored timestamp in a Realm object; two entries count as equal whenever
 * their users share the same uid.
 */
package com.devlomi.fireapp.model.realms

import io.realm.RealmObject

open class UserTimestamp(
    var user: User? = null,
    private var seenAt: Long = 0L
) : RealmObject() {
    override fun equals(other: Any?): Boolean {
        return (other is UserTimestamp && user?.uid == other.user?.uid)
    }

    fun getTimestamp(): Long {
        return seenAt
    }
}
