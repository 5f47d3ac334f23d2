package com.devlomi.fireapp.job

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import app.firebase.sync.TestAccounts
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Runs scheduled jobs the way JobScheduler would: a fresh service, onStartJob with the job's extras. */
object JobRunner {
    /** The app's own pending jobs (libraries such as android-job schedule theirs too). */
    fun pending(): List<JobInfo> =
        (RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
            .filter { it.service.className.startsWith("com.devlomi.fireapp.job.") }

    fun <T : JobService> run(type: Class<T>, job: JobInfo): T {
        val service = start(type, job)
        TestAccounts.idle()
        return service
    }

    /** onStartJob alone: what the job posts to the main looper has not run yet. */
    fun <T : JobService> start(type: Class<T>, job: JobInfo): T {
        val service = Robolectric.buildService(type).create().get()
        val params = JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null)
        service.onStartJob(params)
        return service
    }
}
