/*
 * Bridges a Void Task into a suspended coroutine. It resumes with true when the task succeeded and
 * with false otherwise, never with an exception.
 */
package com.devlomi.fireapp.activities.setup

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import kotlinx.coroutines.CancellableContinuation

internal class TaskCompletionListener(private val cont: CancellableContinuation<Boolean>) :
    OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful()) {
            cont.resumeWith(Result.success(true))
        } else {
            cont.resumeWith(Result.success(false))
        }
    }
}
