/*
 * Thrown by groups.Group2 when the groups list can not be read from the local store.
 */
package groups

class GroupException(cause: Throwable) : Exception(cause)
