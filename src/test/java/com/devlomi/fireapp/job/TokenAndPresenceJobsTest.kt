/*
 * Runs SaveTokenJob and SetLastSeenJob through JobRunner against the fake backend, then checks the
 * stored values and the reschedule flag. The token job stores the token and the secure ANDROID_ID
 * under the user and marks the token saved in AppPrefs. With a null token and no signed-in user,
 * it finishes asking for a reschedule and leaves that flag unset. The presence job follows the
 * foreground state set by MyApp.markForeground and markBackground.
 */
package com.devlomi.fireapp.job

import android.provider.Settings
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The push-token job (retried on failure) and the five-minute online / last-seen job. */
@RunWith(RobolectricTestRunner::class)
class TokenAndPresenceJobsTest {
    private val context by lazy { TestAccounts.start("me", "+15550100") }

    @Before
    fun setUp() {
        context
    }

    @Test
    fun tokenIsSavedForTheUser() {
        // ANDROID_ID is set first because the job copies it into deviceIds/me.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        SaveTokenJob.schedule2(context, "tok-1")

        val service = JobRunner.run(SaveTokenJob::class.java, JobRunner.pending().single())

        assertEquals("tok-1", TestAccounts.valueAt("fcmTokens/me"))
        assertEquals("device-1", TestAccounts.valueAt("deviceIds/me"))
        assertTrue(AppPrefs.isTokenSaved())
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun failedTokenSaveIsRetried() {
        // The job gets a null token and the user is signed out before it runs, so it still
        // finishes but requests a reschedule.
        SaveTokenJob.schedule2(context, null)
        FirebaseAuth.getInstance().signOut()

        val service = JobRunner.run(SaveTokenJob::class.java, JobRunner.pending().single())

        assertTrue(shadowOf(service).isJobFinished)
        assertTrue(shadowOf(service).isRescheduleNeeded)
        assertFalse(AppPrefs.isTokenSaved())
    }

    @Test
    fun presenceFollowsTheForeground() {
        SetLastSeenJob.schedulePeriodic(context)
        // The same periodic JobInfo is run twice. In the foreground it writes the string Online;
        // in the background it writes a Long, which the test checks only by type.
        val job = JobRunner.pending().single()
        assertTrue(job.isPeriodic)

        MyApp.markForeground()
        JobRunner.run(SetLastSeenJob::class.java, job)
        assertEquals("Online", TestAccounts.valueAt("presence/me"))

        MyApp.markBackground()
        JobRunner.run(SetLastSeenJob::class.java, job)
        assertTrue(TestAccounts.valueAt("presence/me") is Long)
    }
}
