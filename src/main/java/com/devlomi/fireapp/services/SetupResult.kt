/*
 * Sealed setup states: idle, ready, started, completed, or an error carrying its Throwable.
 */
package com.devlomi.fireapp.services

sealed class SetupResult{
    data class SetupError(val error: Throwable): SetupResult()
    object Idle: SetupResult()
    object Ready: SetupResult()
    object Started: SetupResult()

    object Completed: SetupResult()

}
