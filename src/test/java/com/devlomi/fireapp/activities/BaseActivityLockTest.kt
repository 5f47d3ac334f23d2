/*
 * Checks that resuming TextStatusActivity, with biometric lock on and a one-minute lock time set
 * in AppPrefs, starts the lock screen only when the last open is older than the lock time and no
 * unlock came after it. Each test sets the two timestamps and reads the next started activity,
 * which is null when nothing was started.
 */
package com.devlomi.fireapp.activities

import app.media.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityLockTest {

    @Before fun setUp() {
        AppPrefs.init(RuntimeEnvironment.getApplication())
        AppPrefs.setBiometricLockEnabled(true)
        AppPrefs.setLockAfterMinutes(1)
    }

    /**
     * setup() runs the activity through resume, so whatever the lock check starts is already
     * queued as the next started activity.
     */
    private fun resumeAScreen() = shadowOf(Robolectric.buildActivity(TextStatusActivity::class.java).setup().get()).nextStartedActivity

    // Left two minutes ago with a one-minute lock and no unlock since: the lock screen comes up.
    @Test fun locksWhenTheAppWasLeftLongerThanTheLockTime() {
        // 120_000 ms is two minutes, twice the one-minute lock time; an unlock time of 0 is older
        // than any open.
        AppPrefs.setLastTimeAppOpened(System.currentTimeMillis() - 120_000)
        AppPrefs.setLastUnlockTime(0)
        assertEquals("com.devlomi.fireapp.activities.LockscreenActivity", resumeAScreen().component!!.className)
    }

    // Unlocked after leaving: no lock screen.
    @Test fun staysOpenAfterAnUnlock() {
        val left = System.currentTimeMillis() - 120_000
        AppPrefs.setLastTimeAppOpened(left)
        // An unlock one millisecond after leaving counts as an unlock since then.
        AppPrefs.setLastUnlockTime(left + 1)
        assertNull(resumeAScreen())
    }
}
