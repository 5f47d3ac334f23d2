/*
 * A Throwable callback that does nothing, used as ExistenceListener's cancellation handler.
 */
package com.devlomi.fireapp.activities.setup

internal object IgnoreErrorHandler : ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        // ignore
    }
}
