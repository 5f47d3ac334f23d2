/*
 * Checks how ServiceLauncher's message-state and end-call actions work: they are scheduled as jobs
 * and carried out by NetworkJobService. Voice-read and group-decline intents are instead handled
 * by NetworkService. Each test reads what was written to the TestAccounts backend. The lazy
 * context starts the account once per test instance, and setUp touches it so the account exists
 * before any test body runs.
 */
package com.devlomi.fireapp.job

import android.content.Intent
import app.firebase.sync.TestAccounts
import app.media.ServiceLauncher
import com.devlomi.fireapp.services.NetworkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ServiceLauncher's network actions: as jobs (API 26+) and through NetworkService. */
@RunWith(RobolectricTestRunner::class)
class NetworkActionsTest {
    private val context by lazy { TestAccounts.start("me", "+15550100") }

    @Before
    fun setUp() {
        context
    }

    @Test
    fun messageStateGoesThroughAJob() {
        ServiceLauncher.updateMessageState(context, "m1", "me", "bob", 3)

        // single() fails unless exactly one app job was scheduled, so the call must schedule one
        // job and nothing else.
        val job = JobRunner.pending().single()
        assertEquals("intent-action-update-message-state", job.extras.getString("action-type"))
        // run builds a fresh service, calls onStartJob with the job's extras and idles, so the
        // asserts below see the finished write.
        val service = JobRunner.run(NetworkJobService::class.java, job)

        assertEquals(3L, TestAccounts.valueAt("messageStatuses/me/m1"))
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun endedCallGoesThroughAJob() {
        ServiceLauncher.endCall(context, "c1", "bob", true)

        JobRunner.run(NetworkJobService::class.java, JobRunner.pending().single())

        // The entry is keyed by the current user, me, while the other party bob appears only as
        // otherId.
        val ended = TestAccounts.valueAt("calls/c1/ended/me") as Map<*, *>
        assertEquals("bob", ended["otherId"])
        assertEquals(true, ended["incoming"])
        assertNotNull(ended["timestamp"])
    }

    @Test
    fun voiceReadAndGroupDeclineGoThroughTheService() {
        val voiceRead = Intent(context, NetworkService::class.java)
            .setAction("intent-action-update-voice-message-state")
            .putExtra("messageId", "v1").putExtra("my_uid", "me")
        val decline = Intent(context, NetworkService::class.java)
            .setAction("intent-action-sect-call-declined-group")
            .putExtra("call-id", "c2").putExtra("extra-group-id", "g1")

        // One service instance handles both commands. withIntent swaps the intent and startCommand
        // gets a new start id, 1 then 2, and a single idle afterwards lets both writes finish.
        val controller = Robolectric.buildService(NetworkService::class.java, voiceRead).create().startCommand(0, 1)
        controller.withIntent(decline).startCommand(0, 2)
        TestAccounts.idle()

        assertEquals(true, TestAccounts.valueAt("reads/me/v1"))
        assertNotNull(TestAccounts.valueAt("groupCalls/g1/c2/declined/me"))
    }
}
