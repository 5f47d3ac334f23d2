/*
 * Receives the cancellation cause passed when an upload continuation resumes, and discards it.
 */
package com.devlomi.fireapp.activities.main

object UploadErrorIgnorer {
    operator fun invoke(it: Throwable) {
    }
}
