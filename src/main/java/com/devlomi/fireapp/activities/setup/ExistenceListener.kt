/*
 * Resumes a suspended coroutine with whether the task's DataSnapshot result exists;
 * IgnoreErrorHandler discards the throwable if the coroutine was already cancelled.
 */
package com.devlomi.fireapp.activities.setup

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot

import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.CancellationException
import kotlin.coroutines.resumeWithException

internal class ExistenceListener(private val cont: CancellableContinuation<Boolean>) :
    OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        if (!task.isSuccessful) {
            cont.resumeWithException(task.exception ?: CancellationException("Task was cancelled"))
            return
        }
        cont.resume(task.getResult()!!.exists(), IgnoreErrorHandler)
    }
}
