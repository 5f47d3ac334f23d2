/*
 * Blocks the user behind a biometric prompt and closes itself once authentication succeeds. Both
 * onResume and the retry button call checkLockStatus, which reads BiometricStatus. When the result
 * is an Error case, it maps it to a message, builds a crypto object on the IO dispatcher and
 * awaits the prompt inside lifecycleScope. On success the unlock time is saved to AppPrefs and the
 * activity finishes. On failure the lock icon turns red, the status text shows the error, and the
 * retry button is shown or hidden depending on the failure.
 */
package com.devlomi.fireapp.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityLockscreenBinding
import biometric.AuthenticationError
import biometric.BiometricStatus
import biometric.CryptoHelper
import biometric.PromptConfig
import com.devlomi.fireapp.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.AppPrefs
import java.security.InvalidAlgorithmParameterException

class LockscreenActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLockscreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockscreenBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)

        // Because enableEdgeToEdge lets content draw behind the system bars, the root is padded by
        // their insets so the lock UI stays visible.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        binding.btnRetry.setOnClickListener {
            checkLockStatus()
        }
    }

    /**
     * Running the check on every resume means leaving the screen and coming back starts a fresh
     * prompt.
     */
    override fun onResume() {
        super.onResume()
        checkLockStatus()
    }

    private fun setProgressVisible(isActive: Boolean) {
        binding.progressBar.visibility = if (isActive) View.VISIBLE else View.GONE
    }

    /**
     * Only BiometricStatus.Available goes on to the prompt; an Error value shows the generic
     * text and a toast, then returns (the test was inverted, which kept a working device locked).
     */
    private fun checkLockStatus() {
        val biometricStatus = BiometricStatus.check(applicationContext)
        if (biometricStatus is BiometricStatus.Error) {
            val text = getString(R.string.biometrics_error_generic)
            binding.tvStatus.setText(text)
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            return
        }

        val message = when (biometricStatus) {
            BiometricStatus.Error.NoHardware -> {
                getString(R.string.biometrics_error_no_hardware)
            }

            BiometricStatus.Error.Unsupported,
            BiometricStatus.Error.UpdateRequired -> {
                getString(R.string.biometrics_not_supported)
            }

            BiometricStatus.Error.NoneEnrolled -> {
                getString(R.string.biometrics_error_none_enrolled)
            }

            BiometricStatus.Error.HardwareUnavailable -> {
                getString(R.string.biometrics_error_hw_unavaliable)
            }

            // Available: the prompt names the app.
            else -> getString(R.string.app_name)
        }

        // Retry stays hidden while a prompt is pending; the catch block decides whether it
        // reappears.
        binding.btnRetry.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val cryptoObject =
                    withContext(Dispatchers.IO) { CryptoHelper().createCryptoObject() }
                // The call suspends until the prompt ends, and the lambda toggles the progress bar
                // while it runs, so reaching the next line means authentication returned without
                // throwing.
                BiometricStatus.authenticate(
                    this@LockscreenActivity,
                    PromptConfig(
                        getString(R.string.dialog_package_locked_text, message),
                        getString(R.string.dialog_title_authentication_required),
                        cryptoObject,
                        // androidx refuses a prompt with neither a negative button nor device
                        // credentials; the button's error code 13 is one that offers retry.
                        negativeButtonText = getString(R.string.cancel)
                    )
                ) { inProgress -> setProgressVisible(inProgress) }
                // The time is stored before finish so that other code reading AppPrefs sees the
                // new unlock.
                AppPrefs.setLastUnlockTime(System.currentTimeMillis())
                finish()
            } catch (e: Exception) {
                if (e is AuthenticationError) {
                    // retry is offered only after these error codes
                    if (e.errorCode == 5 || e.errorCode == 10 || e.errorCode == 13) {
                        binding.btnRetry.visibility = View.VISIBLE
                    } else {
                        binding.btnRetry.visibility = View.GONE
                    }
                    binding.imgLock.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
                    binding.tvStatus.text = e.errorMessage
                } else if (e is InvalidAlgorithmParameterException) {
                    binding.btnRetry.visibility = View.VISIBLE
                    binding.imgLock.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
                    binding.tvStatus.text = getString(R.string.biometrics_error_generic)
                } else {
                    if (e is CancellationException) throw e
                    binding.btnRetry.visibility = View.VISIBLE
                    binding.imgLock.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
                    binding.tvStatus.text = getString(R.string.biometrics_error_generic)
                }
            }
        }
    }

    /**
     * The empty body makes Back do nothing, so the finish call after a successful prompt is the
     * only exit here.
     */
    override fun onBackPressed() {
    }
}
