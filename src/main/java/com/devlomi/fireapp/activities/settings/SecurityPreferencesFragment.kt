/*
 * Drives a biometric lock setting on a custom layout inflated in onCreateView instead of from
 * preference XML. onViewCreated reads the stored lock state and timeout, sets up the toggle and
 * the radio group, and attaches their listeners. Turning the toggle on goes through
 * enableBiometricLock, which builds a cipher on the IO dispatcher, shows the biometric prompt,
 * then stores the enabled flag and reveals the timeout choices. The binding lives only between
 * onCreateView and onDestroyView.
 */
package com.devlomi.fireapp.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceFragmentCompat
import biometric.BiometricStatus
import biometric.CryptoHelper
import biometric.PromptConfig
import com.devlomi.fireapp.R
import app.binding.SettingsRadioBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.AppPrefs

class SecurityPreferencesFragment : PreferenceFragmentCompat() {

    private var binding: SettingsRadioBinding? = null
    private lateinit var biometricks: BiometricStatus

    private val requireBinding: SettingsRadioBinding
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SettingsRadioBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        biometricks = BiometricStatus.check(requireContext().applicationContext)

        val isBiometricLockEnabled = AppPrefs.isBiometricLockEnabled()
        updateLockAfterVisibility(isBiometricLockEnabled)

        // The switch can only be used when the manager reports Available; otherwise it just shows
        // the stored state.
        requireBinding.toggleSwitch.isEnabled = biometricks is BiometricStatus.Available
        requireBinding.toggleSwitch.isChecked = isBiometricLockEnabled

        requireBinding.toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                enableBiometricLock()
            } else {
                updateLockAfterVisibility(isVisible = false)
                // isPressed is true only for a user's tap, so the preference is written only then;
                // the code that unchecks the switch after a failure in enableBiometricLock leaves
                // it untouched.
                if (buttonView.isPressed) {
                    AppPrefs.setBiometricLockEnabled(false)
                }
            }
        }

        // This runs before the radio listener below is attached, so restoring the saved choice
        // does not write it back to AppPrefs.
        syncLockAfterSelection()

        requireBinding.radioGroup.setOnCheckedChangeListener { _, id ->
            val duration = when (id) {
                R.id.radioFirst -> 5
                R.id.radioThird -> 1
                R.id.radioFourth -> 30
                else -> 0
            }
            AppPrefs.setLockAfterMinutes(duration)
        }
    }

    private fun syncLockAfterSelection() {
        val lockAfterMinutes = AppPrefs.lockAfterMinutes()
        // Any stored value other than 5, 1 or 30 checks radioSecond; for example 0, and also a
        // value such as 15.
        when (lockAfterMinutes) {
            5 -> requireBinding.radioFirst.isChecked = true
            1 -> requireBinding.radioThird.isChecked = true
            30 -> requireBinding.radioFourth.isChecked = true
            else -> requireBinding.radioSecond.isChecked = true
        }
    }

    private fun updateLockAfterVisibility(isVisible: Boolean) {
        requireBinding.titleText.visibility = if (isVisible) View.VISIBLE else View.GONE
        requireBinding.radioGroup.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun enableBiometricLock() {
        // When the device is not Available, the user sees a toast and the switch stays checked;
        // nothing is stored.
        if (biometricks !is BiometricStatus.Available) {
            Toast.makeText(context, getString(R.string.biometric_device_not_supported), Toast.LENGTH_SHORT).show()
            return
        }

        // The reason is formatted into the prompt title; a state not listed here gives an empty
        // reason.
        val reason = when (biometricks) {
            BiometricStatus.Error.NoHardware,
            BiometricStatus.Error.Unsupported -> getString(R.string.biometric_device_not_supported_detailed)

            BiometricStatus.Error.NoneEnrolled -> getString(R.string.biometric_no_credentials_enrolled)
            BiometricStatus.Error.HardwareUnavailable -> getString(R.string.biometric_hardware_unavailable)
            BiometricStatus.Error.UpdateRequired -> getString(R.string.biometric_security_update_required)
            else -> ""
        }

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Create the crypto object off the main thread
                val cipher = withContext(Dispatchers.IO) {
                    CryptoHelper().createCryptoObject()
                }

                // Verify user identity
                BiometricStatus.authenticate(
                    activity = requireActivity(),
                    config = PromptConfig(
                        title = getString(R.string.enable_biometric_lock, reason),
                        negativeButtonText = getString(R.string.cancel),
                        cryptoObject = cipher,
                    ),
                ) { result ->
                }

                // If authentication succeeds, enable biometric lock
                AppPrefs.setBiometricLockEnabled(true)
                // The timeout choices appear only on this path or when the lock was already
                // enabled at view creation.
                updateLockAfterVisibility(isVisible = true)

            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Because the switch is set programmatically here, the toggle listener sees
                // isPressed false and does not write to AppPrefs.
                requireBinding.toggleSwitch.isChecked = false
                Toast.makeText(requireActivity(), R.string.biometric_initialization_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The layout is inflated in onCreateView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
