package com.devlomi.fireapp.activities

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import app.media.AppPrefs
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import biometric.TestAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class LockscreenActivityTest {

    @Before fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppPrefs.init(app)
        TestAndroidKeyStore.install()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    // The crypto object is made on the IO dispatcher: idle the main looper until the prompt is up.
    private fun openLockScreen() = Robolectric.buildActivity(LockscreenActivity::class.java).setup().also {
        it.windowFocusChanged(true)
        val until = System.currentTimeMillis() + 10_000
        while (ShadowBiometricPrompt.getCurrentPrompt() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // Robolectric's prompt succeeds without the crypto object, so the success is handed to the
    // prompt's callback the way androidx does, with the crypto object it was given.
    private fun succeed(activity: LockscreenActivity) {
        val model = ViewModelProvider(activity)[BiometricViewModel::class.java]
        fun call(name: String) = BiometricViewModel::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(model)
        val result = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.single()
            .apply { isAccessible = true }
            .newInstance(call("getCryptoObject"), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as BiometricPrompt.AuthenticationResult
        (call("getClientCallback") as BiometricPrompt.AuthenticationCallback).onAuthenticationSucceeded(result)
    }

    // The prompt shows on resume; a successful one stores the unlock time and closes the screen.
    @Test fun successStoresTheUnlockTimeAndFinishes() {
        AppPrefs.setLastUnlockTime(0)
        val activity = openLockScreen().get()
        succeed(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppPrefs.getLastUnlockTime() > 0)
        assertTrue(activity.isFinishing)
    }

    // A lockout error (7) shows its message with no retry; the screen stays.
    @Test fun aLockoutShowsItsMessageWithoutRetry() {
        val activity = openLockScreen().get()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts")
        shadowOf(Looper.getMainLooper()).idle()
        val status = activity.findViewById<android.widget.TextView>(com.devlomi.fireapp.R.id.tvStatus)!!
        val retry = activity.findViewById<View>(com.devlomi.fireapp.R.id.btnRetry)!!
        assertEquals("Too many attempts", status.text.toString())
        assertEquals(View.GONE, retry.visibility)
        assertFalse(activity.isFinishing)
    }
}
