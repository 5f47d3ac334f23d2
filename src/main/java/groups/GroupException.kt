/*
 * Thrown by groups.GroupList when the groups list can not be read from the local store.
 */
package groups

class GroupException(cause: Throwable) : Exception(cause)
