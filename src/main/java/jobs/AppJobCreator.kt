/*
 * The android-job JobCreator that MyApp registers. The app's background work runs as JobScheduler
 * services (com.devlomi.fireapp.job), so no tag maps to an android-job Job.
 */
package jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class AppJobCreator : JobCreator {
    override fun create(tag: String): Job? = null
}
