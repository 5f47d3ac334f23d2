/*
 * Completes the suspended user-name lookup: when the Firebase read finishes, the continuation
 * resumes with whether the snapshot exists, and any cancellation cause goes to
 * UserNameCheckErrorHandler.
 */
package com.devlomi.fireapp.activities.main

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlin.coroutines.resumeWithException

class UserNameCheckListener(
    private val cont: CancellableContinuation<Boolean>
) : OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        if (!task.isSuccessful) {
            cont.resumeWithException(task.exception ?: CancellationException())
            return
        }
        cont.resume(task.result.exists()) { UserNameCheckErrorHandler.invoke(it) }
    }
}
