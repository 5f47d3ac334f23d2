package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opened for a status on a device without a camera, the camera screen
 * closes with its error result code 103.
 */
@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    @Test
    fun noCameraGivesErrorResult() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraActivity::class.java).putExtra("isStatus", true)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, activity.isFinishing)
        assertEquals(103, shadowOf(activity).resultCode)
    }
}
