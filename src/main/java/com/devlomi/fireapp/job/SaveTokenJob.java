/*
 * A job service that uploads the push token passed in its "fcm-token" extra. schedule2 queues the
 * job to run almost at once when any network is available, and the job survives reboots.
 * onStartJob keeps the job active until saveToken calls jobFinished, either at once when AppPrefs
 * says to skip the save or when the upload callback reports back.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.media.AppPrefs;
import app.media.JobSchedulerHelper;
import app.media.TokenUploader;

public class SaveTokenJob extends JobService {
    /**
     * A fixed id, so scheduling again replaces a pending token job instead of adding a second one.
     */
    private static final int JOB_ID = -6;

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before finishing.
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String token = extras.getString("fcm-token");
        saveToken(params, token);
        // Returning true tells the system the work goes on asynchronously until jobFinished is
        // called.
        return true;
    }


    /**
     * Finishes the job at once when no upload is needed; otherwise uploads the token
     * and asks for a reschedule if the upload failed.
     */
    private void saveToken(JobParameters jobParameters, String token) {

        if (AppPrefs.shouldSkipTokenSave()) {
            jobFinished(jobParameters, false);
        } else {
            TokenUploader tokenUploader = new TokenUploader(new TokenUploader.TokenUploadCallback() {
                @Override
                public void onComplete(boolean success) {
                    // A failed upload passes true for reschedule, so the system retries the job
                    // later.
                    jobFinished(jobParameters, !success);
                }
            });
            tokenUploader.uploadToken(token);

        }
    }

    public static void schedule2(Context context, String token) {
        ComponentName componentName = new ComponentName(context, SaveTokenJob.class);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("fcm-token", token);
        // A latency and a deadline of 1 ms run the job as soon as its network constraint is met.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(JOB_ID, componentName)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras);

        JobScheduler jobScheduler = JobSchedulerHelper.getJobScheduler();
        jobScheduler.schedule(jobInfoBuilder.build());

    }

}
