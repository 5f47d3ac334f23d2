/*
 * Saves the keys as soon as the screen is created, inside lifecycleScope so the work is bound to
 * this activity. The encryption instance is awaited and the keys are saved inside withContext. The
 * saved flag is set and the activity replaced only after both steps return without throwing.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.devlomi.fireapp.R

import app.encryption.EThreeCleaner
import app.encryption.EThreeProvider

import app.media.AppPrefs

/**
 * Saves the E2E keys, then restarts the app from [SplashActivity].
 * Shows an error dialog if saving fails.
 */
class SaveE2EActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_save_e2_e)
        // Pads the root by the system bar insets because edge-to-edge drawing is turned on.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.root)!!) { view, insets ->
            applySaveInsets(view, insets)
        }
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val eThree = EThreeProvider.getEThreeAsync().await()
                    EThreeCleaner.saveKeys(eThree, this)
                }
                // Set only after saveKeys returns normally, so a failure leaves the flag unset.
                AppPrefs.setKeysSaved(true)
                startActivity(Intent(this@SaveE2EActivity, SplashActivity::class.java))
                // Finishing removes this screen so back navigation does not return to it.
                finish()
            } catch (e: Exception) {
                // The dialog is built on the main dispatcher. Its OK button has no handler, so the
                // user stays on this screen.
                withContext(Dispatchers.Main) {
                    AlertDialog.Builder(this@SaveE2EActivity)
                        .setMessage(R.string.unknown_error_try_to_login_again)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
            }
        }
    }

    private fun applySaveInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }
}
