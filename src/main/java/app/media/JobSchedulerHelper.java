/*
 * Gives the system JobScheduler through the application context kept by AppPrefs.init; the jobs
 * call it under both names.
 */
package app.media;

import android.app.job.JobScheduler;
import android.content.Context;

public class JobSchedulerHelper {

    public static JobScheduler getJobScheduler() {
        return (JobScheduler) AppPrefs.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static JobScheduler getScheduler() {
        return getJobScheduler();
    }
}
