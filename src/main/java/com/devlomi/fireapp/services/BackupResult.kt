/*
 * Sealed set of backup outcomes: an error carrying its exception, success, in progress or
 * cancelled.
 */
package com.devlomi.fireapp.services

sealed class BackupResult {
    data class BackupError(
        val error: Exception
    ): BackupResult()

    object Success: BackupResult()
    object InProgress: BackupResult()
    object Cancelled: BackupResult()
}
