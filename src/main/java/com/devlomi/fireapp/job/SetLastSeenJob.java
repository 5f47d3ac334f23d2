/*
 * A periodic job that brings the user's presence in line with whether the app is in the
 * foreground. In the foreground it sets the status to online unless the stored status is already
 * ONLINE. In the background it records last seen as now unless the stored status is OFFLINE. Both
 * updates are subscriptions held in jobDisposables, which onStopJob disposes.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.devlomi.fireapp.utils.MyApp;

import java.util.concurrent.TimeUnit;

import app.presence.LastSeenStatus;

import app.media.AppPrefs;
import app.media.JobSchedulerHelper;

public class SetLastSeenJob extends DisposableJobService {

    private static final int JOB_ID = -5;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Nothing is sent when the app is in the foreground with the status ONLINE, or in the
        // background with the status OFFLINE.
        int lastSeenStatus = AppPrefs.getLastSeenStatus();

        if (MyApp.isForeground() && lastSeenStatus != LastSeenStatus.ONLINE) {
            // The subscription is kept in jobDisposables so that onStopJob can dispose it if the
            // system stops the job.
            jobDisposables.add(
                    disposableBag
                            .setOnlineStatus()
                            .subscribe(
                                    () -> finishJobAfterActive(params),
                                    throwable -> {
                                        logError(throwable);
                                        finishJobAfterActive(params);
                                    }
                            )
            );

        } else if (!MyApp.isForeground() && lastSeenStatus != LastSeenStatus.OFFLINE) {
            jobDisposables.add(
                    disposableBag
                            .setLastSeenNow()
                            .subscribe(
                                    () -> finishJobAfterInactive(params),
                                    throwable -> {
                                        logError(throwable);
                                        finishJobAfterInactive(params);
                                    }
                            )
            );
        } else {
            // Returning false reports the job as complete to the system right away.
            return false;
        }

        // Returning true keeps the job running until the subscription calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobDisposables.dispose();
        // Returning false asks for no extra reschedule, and the periodic schedule still runs the
        // job again.
        return false;
    }

    private void finishJobAfterActive(JobParameters params) {
        jobFinished(params, false);
    }


    private void finishJobAfterInactive(JobParameters params) {
        jobFinished(params, false);

    }

    /**
     * Failures of the last-seen update are dropped here.
     */
    private static void logError(Throwable throwable) {

    }

    /**
     * Schedules a persisted job that updates the online / last seen state every 5 minutes.
     */
    public static void schedulePeriodic(Context context) {
        ComponentName componentName = new ComponentName(context, SetLastSeenJob.class);

        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(JOB_ID, componentName)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler jobScheduler = JobSchedulerHelper.getJobScheduler();
        jobScheduler.schedule(jobInfoBuilder.build());

    }
}
