/*
 * The type that MyApp.getEmptyState() returns; the app has no empty state to share, so it is null.
 */
package state

class EmptyState
