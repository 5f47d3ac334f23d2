/*
 * Bridges Amplify's upload failure callback to a coroutine: accept forwards the StorageException
 * to onUploadFailed, which resumes the waiting continuation with it so the suspended upload
 * throws.
 */
package com.devlomi.fireapp.activities.main

import com.amplifyframework.core.Consumer
import com.amplifyframework.storage.StorageException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class UploadFailureConsumer(
    private val cont: CancellableContinuation<String>
) : Consumer<StorageException> {
    fun onUploadFailed(error: StorageException) {
        cont.resumeWithException(error)
    }

    override fun accept(o: StorageException) = onUploadFailed(o)
}
