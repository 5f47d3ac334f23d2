/*
 * Drives the notification settings screen: it loads the preference XML, picks a per-platform way
 * to change the new-message sound, and opens a battery-optimization dialog. Below API 26, a tap on
 * the ringtone preference launches the system ringtone picker with request code 485;
 * onActivityResult matches that code, then writes the chosen URI to both the summary and AppPrefs.
 * From API 26, the tap opens the system settings for the message notification channel instead, so
 * the sound is chosen there. The battery dialog reports back through a nested listener that holds
 * the fragment, so it can start activities from it. The privacy and security entry leads to the
 * app lock page.
 */
package com.devlomi.fireapp.activities.settings

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.MenuItem
import androidx.annotation.RequiresApi
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.devlomi.fireapp.R
import dialogs.BatteryOptimizationDialog
import app.media.AppPrefs
import app.media.DeviceUtils
import app.media.MediaPathUtils

class NotificationPreferenceFragment : PreferenceFragmentCompat() {
    private var ringtonePreference: Preference? = null
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home item is consumed here without any further action.
        if (id == android.R.id.home) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.notification_preferences)
        setHasOptionsMenu(true)
        // This field is kept so that onActivityResult can later update the summary of the same
        // preference.
        ringtonePreference = findPreference("notifications_new_message_ringtone")
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"))
        val ignorePreference = findPreference<Preference>("ignore_battery")
        ignorePreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener { showIgnoreBatteryDialog(this,it) }
        if (DeviceUtils.isLegacyDevice()) {
            // On legacy devices the summary bound just above is cleared again, so no value shows
            // under the title.
            ringtonePreference?.summary = null
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with any other request code, or one with no data (for example a cancelled
        // picker), goes to super unchanged.
        if (requestCode == 485 && data != null) {
            val ringtone =
                data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // The URI is stored only when the first element returned by getDataAndDuration for it
            // is non-null; otherwise the previous summary and preference stay as they were.
            if (ringtone != null && MediaPathUtils.getDataAndDuration(activity, ringtone)[0] != null) {
                ringtonePreference?.summary = ringtone.toString()
                AppPrefs.setRingtoneUri(ringtone.toString())
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key

        if (key == "notifications_new_message_ringtone") {
            // Notification channels exist from API 26, so from then on the channel's own settings
            // screen takes the place of the in-app picker.
            if (Build.VERSION.SDK_INT < 26) openRingtonePicker() else openChannelSettings()
            return true
        }

        if (key == "privacy_and_security") {
            NavHostFragment.findNavController(this).navigate(R.id.action_notifications_to_security)
            return true
        }

        return super.onPreferenceTreeClick(preference)
    }

    private fun openRingtonePicker() {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI)

        // The stored URI tells the picker which sound to show as already selected; if the stored
        // text is empty, null is passed and nothing is preselected.
        val existingRingtoneUri = AppPrefs.ringtoneUri().toString()
        if (existingRingtoneUri.isEmpty()) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Parcelable?)
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingRingtoneUri))
        }
        // This request code must match the one checked in onActivityResult, or the picked sound is
        // never saved.
        startActivityForResult(intent, 485)
    }

    @RequiresApi(api = 26)
    private fun openChannelSettings() {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        // The channel id must match the one the notification channel was created with, or the
        // settings screen cannot show that channel.
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Messages_Notifications_ID")
        startActivity(intent)
    }

    private class BatteryOptimizationListener(private val fragment: NotificationPreferenceFragment) : BatteryOptimizationDialog.BatteryDialogListener {
        /**
         * Opting in and opting out both write the dialog's checked state to the same preference.
         */
        override fun onPositiveClicked(checked: Boolean) {
            AppPrefs.setIgnoreBatteryOptimization(checked)
        }

        override fun onNegativeClicked(checked: Boolean) {
            AppPrefs.setIgnoreBatteryOptimization(checked)
        }

        override fun onOpenSettingsClicked() {
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                // Starting the activity can throw, for example when no activity handles this
                // action; the exception is swallowed, so the tap simply does nothing.
                fragment.startActivity(intent)
            } catch (e: Exception) {
                // Ignore exception
            }
        }
    }

    companion object {
        private fun showIgnoreBatteryDialog(fragment: NotificationPreferenceFragment, preference: Preference): Boolean {
            val dialog = BatteryOptimizationDialog(fragment.activity, R.style.MyDialog)
            dialog.setListener(BatteryOptimizationListener(fragment))
            dialog.show()
            // Returning false leaves the click not marked as handled.
            return false
        }
    }
}
