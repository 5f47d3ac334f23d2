/*
 * Receives the cancellation cause from the user-name check continuation and does nothing with it.
 */
package com.devlomi.fireapp.activities.main

object UserNameCheckErrorHandler {
    operator fun invoke(it: Throwable) {
    }
}
