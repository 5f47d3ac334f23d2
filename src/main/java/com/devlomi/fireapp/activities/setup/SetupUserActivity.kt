/*
 * The last step of profile setup, started by EnterUsernameActivity (and by the splash screen when
 * setup was left half way) with the values EnterUsernameActivity saved: the name, the cropped
 * photo's path and the picked backup (an archive or a .fbup file, as content URIs). It restores
 * the backup, then lets ProfileViewModel write the profile (new, existing or default photo, name,
 * phone, status) to users/<uid> and the preferences, which marks the profile complete, and opens
 * MainActivity. A failed save shows its error with Retry.
 */
package com.devlomi.fireapp.activities.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.util.copyStreamToFile
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.MainActivity
import com.devlomi.fireapp.utils.BackupManager
import exceptions.DeviceNotSupportedException
import profile.ProfileViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SetupUserActivity : AppCompatActivity() {
    private val viewModel = ProfileViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_user)
        val progress = findViewById<ProgressBar>(R.id.setup_progress)!!
        val statusText = findViewById<TextView>(R.id.setup_status_text)!!
        val retryButton = findViewById<Button>(R.id.setup_retry_button)!!

        val userName = intent.getStringExtra(EXTRA_USER_NAME) ?: ""
        val photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH)

        viewModel.getUpdateStatus().observe(this) { (success, error) ->
            if (success) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                progress.visibility = View.GONE
                statusText.text = error?.message ?: getString(R.string.AnErrorOccurred)
                retryButton.visibility = View.VISIBLE
            }
        }
        retryButton.setOnClickListener {
            retryButton.visibility = View.GONE
            progress.visibility = View.VISIBLE
            statusText.setText(R.string.setup_in_progress)
            viewModel.updateProfile(photoPath, userName)
        }
        // The backup is restored off the main thread before the profile is written.
        lifecycleScope.launch {
            if (savedInstanceState == null) {
                (intent.getStringExtra(EXTRA_BACKUP_PATH) ?: intent.getStringExtra(EXTRA_FB_BACKUP_PATH))
                    ?.let { restoreBackup(Uri.parse(it)) }
            }
            viewModel.updateProfile(photoPath, userName)
        }
    }

    /** Copies the picked backup to BackupManager's place and restores it; a failure only warns. */
    private suspend fun restoreBackup(uri: Uri) {
        try {
            withContext(Dispatchers.IO) {
                val input = contentResolver.openInputStream(uri) ?: throw IOException("can not open $uri")
                val backup = BackupManager.backupFile()
                backup.parentFile?.mkdirs()
                input.copyStreamToFile(backup)
                BackupManager().restoreBackup(true)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, R.string.BackupRestoreFailed, Toast.LENGTH_SHORT).show()
        } catch (e: DeviceNotSupportedException) {
            Toast.makeText(this, R.string.DeviceNotSupported, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        viewModel.dispose()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_USER_NAME = "userName"
        private const val EXTRA_PHOTO_PATH = "photoPath"
        private const val EXTRA_BACKUP_PATH = "backupPath"
        private const val EXTRA_FB_BACKUP_PATH = "fbBackupPath"

        @JvmStatic
        fun start(context: Context, userName: String, photoPath: String?, backupPath: String?, fbBackupPath: String?) {
            context.startActivity(
                Intent(context, SetupUserActivity::class.java)
                    .putExtra(EXTRA_USER_NAME, userName)
                    .putExtra(EXTRA_PHOTO_PATH, photoPath)
                    .putExtra(EXTRA_BACKUP_PATH, backupPath)
                    .putExtra(EXTRA_FB_BACKUP_PATH, fbBackupPath)
            )
        }
    }
}
