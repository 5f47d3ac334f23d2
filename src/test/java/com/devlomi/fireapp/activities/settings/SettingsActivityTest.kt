/*
 * Robolectric tests for SettingsActivity, whose pages are fragments inside a NavHostFragment. The
 * helpers reach the page on show through the host's primaryNavigationFragment and read the toolbar
 * title. AppPrefs is initialised before each test, and the tests check stored preference values
 * along with the activities started through shadows. The app lock test installs a test key store
 * and completes the biometric flow by calling into androidx's BiometricViewModel through
 * reflection.
 */
package com.devlomi.fireapp.activities.settings

import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.media.AppPrefs
import biometric.TestAndroidKeyStore
import com.devlomi.fireapp.R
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Before fun setUp() {
        AppPrefs.init(RuntimeEnvironment.getApplication())
    }

    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.host() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment

    /**
     * The page on show is the navigation host's primary navigation fragment; the !! fails when
     * none is set.
     */
    private fun SettingsActivity.page() = host().childFragmentManager.primaryNavigationFragment!!

    private fun SettingsActivity.title() = findViewById<TextView>(R.id.toolbar_title)!!.text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Opened from the home menu: the notifications page with its title, the sound's summary follows
    // its value; its privacy and security entry opens the security page, which carries its own title
    // and which Back leaves for the notifications page.
    @Test fun pagesCarryTheirTitlesAndTheSoundSummaryFollowsItsValue() {
        // Stored before opening, so the summary reads this value on first show.
        AppPrefs.setRingtoneUri("content://media/internal/audio/media/7")
        val activity = openSettings()
        assertEquals("Notifications", activity.title())
        val sound = (activity.page() as PreferenceFragmentCompat).findPreference<Preference>("notifications_new_message_ringtone")!!
        assertEquals("content://media/internal/audio/media/7", sound.summary.toString())
        // Firing the change listener with a new value is expected to update the summary at once.
        sound.callChangeListener("content://media/internal/audio/media/9")
        assertEquals("content://media/internal/audio/media/9", sound.summary.toString())

        (activity.page() as PreferenceFragmentCompat).findPreference<Preference>("privacy_and_security")!!.performClick()
        idle()
        assertEquals("Privacy and security", activity.title())
        // Back there returns to the notifications page
        activity.onBackPressed()
        idle()
        assertEquals("Notifications", activity.title())
    }

    // From API 26 the sound opens the message channel's settings; the battery option's dialog
    // records "don't show again" and opens the battery optimisation settings.
    @Test fun soundOpensTheChannelSettingsAndTheBatteryDialogRecordsTheChoice() {
        val activity = openSettings()
        val page = activity.page() as PreferenceFragmentCompat
        // The click goes through onPreferenceTreeClick and is expected to start the channel
        // notification settings for Messages_Notifications_ID.
        page.onPreferenceTreeClick(page.findPreference("notifications_new_message_ringtone")!!)
        val channel = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.action)
        assertEquals("Messages_Notifications_ID", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID))

        page.findPreference<Preference>("ignore_battery")!!.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Ticking the box before the positive button is what stores the dismissal.
        dialog.findViewById<android.widget.CheckBox>(R.id.battery_never_show_again)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(AppPrefs.isBatteryDialogDismissed())

        page.findPreference<Preference>("ignore_battery")!!.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The second dialog's neutral button is expected to open the battery optimisation
        // settings.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    // The app lock switch turns on only after the biometric prompt succeeds; the lock-after radios
    // then show and store their minutes; the user switching it off turns the lock off.
    @Test fun appLockTurnsOnAfterThePromptWithItsLockAfterChoice() {
        // Installs the test key store before the activity is built.
        TestAndroidKeyStore.install()
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        AppPrefs.setBiometricLockEnabled(false)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().windowFocusChanged(true).get()
        // Navigates straight to the security page, skipping its menu entry.
        activity.host().navController.navigate(R.id.securityPreferencesFragment)
        idle()
        val page = activity.page().requireView()
        val switch = page.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.toggle_switch)!!
        val radios = page.findViewById<View>(R.id.radio_group)!!
        assertEquals(View.GONE, radios.visibility)

        // Checking the switch starts the prompt. The loop below idles every 20 ms for up to 10
        // seconds until a prompt exists.
        switch.isChecked = true
        val until = System.currentTimeMillis() + 10_000
        while (ShadowBiometricPrompt.getCurrentPrompt() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20); idle()
        }
        // The lock stays off until authentication succeeds.
        assertFalse(AppPrefs.isBiometricLockEnabled())
        // Robolectric's prompt succeeds without the crypto object: hand androidx's callback the one it was given.
        val model = ViewModelProvider(activity)[BiometricViewModel::class.java]
        // Invokes a private no-argument method of the view model by reflection.
        fun call(name: String) = BiometricViewModel::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(model)
        // Builds the result through its only declared constructor, carrying the crypto object that
        // the view model holds.
        val result = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.single().apply { isAccessible = true }
            .newInstance(call("getCryptoObject"), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as BiometricPrompt.AuthenticationResult
        (call("getClientCallback") as BiometricPrompt.AuthenticationCallback).onAuthenticationSucceeded(result)
        idle()
        assertTrue(AppPrefs.isBiometricLockEnabled())
        assertEquals(View.VISIBLE, radios.visibility)

        // radioFourth stores 30 minutes and radioSecond stores 0.
        page.findViewById<View>(R.id.radioFourth)!!.performClick()
        assertEquals(30, AppPrefs.lockAfterMinutes())
        page.findViewById<View>(R.id.radioSecond)!!.performClick()
        assertEquals(0, AppPrefs.lockAfterMinutes())

        // The switch is marked pressed before it is unchecked, matching the user turning it off;
        // this should disable the lock and hide the radios.
        switch.isPressed = true
        switch.isChecked = false
        assertFalse(AppPrefs.isBiometricLockEnabled())
        assertEquals(View.GONE, radios.visibility)
    }
}
