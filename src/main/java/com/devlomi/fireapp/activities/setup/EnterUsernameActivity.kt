/*
 * Runs the profile setup form. It fills the fields from a userprofile node, lets the user crop an
 * avatar or pick a backup, then validates and saves before handing off to SetupUserActivity. A
 * submit goes through saveProfileWithCheck. For an editable name, that method checks userNames in
 * Firebase, writes the profile, claims the name and only then calls finishSetup. State is shared
 * through mutable fields: onActivityResult sets imagePath, backupPath and fbBackupPath, the view
 * model's LiveData sets avatarUrl, and loadUserProfile sets userNameLocked. finishSetup persists
 * these values, so they must be set before the final submit.
 */
package com.devlomi.fireapp.activities.setup

import com.bumptech.glide.load.engine.GlideException

import com.bumptech.glide.load.DataSource

import com.bumptech.glide.request.target.Target

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.canhub.cropper.CropImageContract
import com.devlomi.fireapp.R
import com.devlomi.fireapp.utils.BackupManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import dalvik.system.ZipPathValidator

import io.realm.exceptions.RealmMigrationNeededException

import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

import app.media.MediaUtils as BitmapUtils
import app.media.FileUtils
import app.media.FileUtils2 as MessageUtils
import app.media.DeviceUtils as PlatformUtils
import app.media.CropDefaults as ProfileImagePicker
import app.media.AppPrefs as SharedPreferencesManager
import validation.NameValidator as UserNameValidator

import app.media.MediaUtils as BitmapDecoder
import app.media.UriUtils

import exceptions.DeviceNotSupportedException

import viewmodel.UserPhotoViewModel

import app.binding.FormLayoutBinding as AppFormLayoutBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class EnterUsernameActivity : AppCompatActivity() {
    private lateinit var binding: AppFormLayoutBinding

    /**
     * Path of the cropped avatar written to a local file; it is set only after the bitmap was
     * saved, and finishSetup passes it on.
     */
    private var imagePath: String? = null
    /**
     * URI string of a local archive that contained /backup-info.json; picking a Firebase backup
     * clears it, so at most one of backupPath and fbBackupPath is non-null.
     */
    private var backupPath: String? = null
    /**
     * URI string of a file accepted by its fbup extension; picking a local archive clears it.
     */
    private var fbBackupPath: String? = null
    /**
     * Remote photo URL delivered by the view model; when non-empty it satisfies the photo prompt
     * and is saved as uimage.
     */
    private var avatarUrl: String? = null
    /**
     * Set by loadUserProfile; when true, submit skips field validation and the Firebase writes and
     * goes straight to finishSetup.
     */
    private var userNameLocked = false
    /**
     * Once true it stays true for the activity's life, so the photo prompt appears at most once
     * and a second submit without a photo proceeds.
     */
    private var photoDialogShown = false
    private var photoDialog: androidx.appcompat.app.AlertDialog? = null

    private val viewModel by viewModels<UserPhotoViewModel>()

    /**
     * Marks the prompt as shown before building it; setCancelable(false) stops back presses and
     * outside taps from dismissing it.
     */
    private fun showPhotoDialog() {
        photoDialogShown = true
        photoDialog = MaterialAlertDialogBuilder(
            this,
            R.style.MaterialAlertDialogTheme,
        )
            .setTitle("Set Profile Picture")
            .setMessage("You haven't selected a profile picture yet. Would you like to choose one from your gallery?")
            .setNegativeButton("Close") { _, _ -> }
            .setPositiveButton("Pick Photo") { _, _ ->
                pickProfileImage()
            }
            .setCancelable(false)
            .setOnDismissListener { photoDialog = null }
            .show()
    }

    override fun onDestroy() {
        photoDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Suspends until ExistenceListener resumes with the Boolean it takes from the DataSnapshot for
     * userNames/<name>; the name goes into the path unchanged.
     */
    private suspend fun userNameExists(name: String): Boolean {
        val ref = FirebaseDatabase.getInstance().getReference("userNames/$name")
        return suspendCancellableCoroutine { cont ->
            ref.get().addOnCompleteListener(ExistenceListener(cont))
        }
    }

    /**
     * Checks run in order: passwordInput, usernameInput, the validator, the photo prompt, then the
     * remote name check. The first failure returns, with its error shown on that field.
     */
    private fun saveProfileWithCheck() {
        if (!userNameLocked) {
            if (binding.passwordInput.text.isEmpty()) {
                binding.passwordInput.error = getString(R.string.FieldIsMissing)
                binding.passwordInput.requestFocus()
                return
            }
            if (binding.usernameInput.text.isEmpty()) {
                binding.usernameInput.error = getString(R.string.FieldIsMissing)
                binding.usernameInput.requestFocus()
                return
            }
            binding.loadingBar.visibility = View.VISIBLE

            // validate returns a pair; a null first element means the name was rejected, and the
            // second element is the message shown.
            val (trimmed, err) = UserNameValidator.validate(binding.usernameInput.text.toString())
            if (trimmed == null) {
                binding.loadingBar.visibility = View.GONE
                binding.usernameInput.error = err
                binding.usernameInput.requestFocus()
                return
            }
            // the name checked is the name saved and claimed below
            binding.usernameInput.setText(trimmed)

            // Example: with no avatarUrl, no imagePath and no earlier prompt, the first tap shows
            // the dialog and stops; the next tap passes because photoDialogShown is now true.
            if (avatarUrl.isNullOrEmpty() && imagePath.isNullOrEmpty() && !photoDialogShown) {
                binding.loadingBar.visibility = View.GONE
                showPhotoDialog()
                return
            }

            // The remote check and the save run in lifecycleScope, so they are cancelled if the
            // activity is destroyed before the tasks complete.
            lifecycleScope.launch {
                val exists = try {
                    userNameExists(trimmed)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    binding.loadingBar.visibility = View.GONE
                    Toast.makeText(this@EnterUsernameActivity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                if (exists) {
                    binding.loadingBar.visibility = View.GONE
                    binding.usernameInput.error = "This user name already exists"
                    binding.usernameInput.requestFocus()
                    return@launch
                }

                if (avatarUrl.isNullOrEmpty() && imagePath.isNullOrEmpty() && !photoDialogShown) {
                    return@launch
                }

                // True only when both the profile write and the userNames claim succeed; either
                // failure gives the generic error toast.
                val success = saveUserProfile()
                if (success) {
                    binding.loadingBar.visibility = View.GONE
                    finishSetup()
                } else {
                    binding.loadingBar.visibility = View.GONE
                    Toast.makeText(
                        this@EnterUsernameActivity,
                        getString(R.string.AnErrorOccurred),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        } else {
            // A locked user name skips field validation and the Firebase writes, but still gets
            // the one-time photo prompt.
            if (avatarUrl.isNullOrEmpty() && imagePath.isNullOrEmpty() && !photoDialogShown) {
                showPhotoDialog()
                return
            }
            finishSetup()
        }
    }

    private fun finishSetup() {
        // The text of passwordInput is what is passed on and saved as userName.
        val userName = binding.passwordInput.text.toString()
        if (TextUtils.isEmpty(userName)) {
            binding.passwordInput.error = getString(R.string.FieldIsMissing)
        } else {
            // Restore runs only when onCreate made the checkbox visible and the user ticked it;
            // restore errors show a toast, but setup still continues below.
            if (binding.rememberCheckBox.visibility == View.VISIBLE) {
                if (binding.rememberCheckBox.isChecked) {
                    try {
                        BackupManager().restoreBackup(false)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this@EnterUsernameActivity, R.string.BackupRestoreFailed, Toast.LENGTH_SHORT).show()
                    } catch (e1: RealmMigrationNeededException) {
                        e1.printStackTrace()
                        Toast.makeText(this@EnterUsernameActivity, R.string.BackupRestoreFailed, Toast.LENGTH_SHORT).show()
                    } catch (e2: DeviceNotSupportedException) {
                        e2.printStackTrace()
                        Toast.makeText(this, R.string.DeviceNotSupported, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Preferences are written and flagged as saved before SetupUserActivity starts, and
            // this activity then finishes so it leaves the back stack.
            SharedPreferencesManager.saveSetupData(userName, imagePath, backupPath, fbBackupPath)
            SharedPreferencesManager.setSetupDataSaved(true)
            SetupUserActivity.start(this, userName, imagePath, backupPath, fbBackupPath)
            this.finish()
        }
    }

    companion object {
    }

    /**
     * Registers a ValueEventListener on the userprofile path built from FirebaseAuth's h(); both
     * callbacks hide the loading bar.
     */
    private fun loadUserProfile() {
        val ref = FirebaseDatabase.getInstance().getReference("userprofile/" + FirebaseAuth.getInstance().uid)
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    binding.loadingBar.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    binding.loadingBar.visibility = View.GONE
                    // When the snapshot's c() is true, both fields are filled from the userName
                    // and uname children; userNameLocked is set, and the name field disabled, only
                    // if the userName child's c() is also true.
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.child("userName").exists()) {
                            userNameLocked = true
                        }
                        binding.usernameInput.isEnabled = !userNameLocked
                        binding.usernameInput.setText(dataSnapshot.child("userName").getValue() as String?)
                        binding.passwordInput.setText(dataSnapshot.child("uname").getValue() as String?)
                    } else {
                        // Otherwise the name stays editable and the message text is hidden.
                        binding.usernameInput.isEnabled = true
                        binding.messageText.visibility = View.GONE
                    }
                }
            },
        )
    }

    /**
     * Pads the root by the insets of the type given by WindowInsetsCompat.Type.e(), and returns
     * the insets unconsumed so child views still receive them.
     */
    private fun onWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val paddingInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom)
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppFormLayoutBinding.inflate(layoutInflater)

        enableEdgeToEdge()
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::onWindowInsets)

        val actionBar = supportActionBar
        actionBar?.hide()

        val actionBar1 = getActionBar()
        actionBar1?.hide()
        loadUserProfile()

        observeAvatar()
        // The result of loadPhoto arrives through the observer registered just above, which stores
        // it in avatarUrl.
        viewModel.loadPhoto()

        // The checkbox and the options menu exclude each other: the checkbox appears only when
        // supportsBackupImport is false and a restore is available, while onCreateOptionsMenu adds
        // the import items only when it is true.
        if (!PlatformUtils.supportsBackupImport() && BackupManager.isRestoreAvailable()) {
            binding.rememberCheckBox.visibility = View.VISIBLE
        } else {
            binding.rememberCheckBox.visibility = View.GONE
        }

        binding.avatarImage.setOnClickListener {
            pickProfileImage()
        }

        // Done on the keyboard runs the same username validation, photo prompt and profile write
        // that the submit button performs.
        binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveProfileWithCheck()
                true
            } else {
                false
            }
        }

        binding.submitButton.setOnClickListener {
            saveProfileWithCheck()
        }

        binding.closeButton.setOnClickListener {
            this.finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (PlatformUtils.supportsBackupImport()) {
            MenuInflater(this).inflate(R.menu.setup, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true as soon as an entry named exactly /backup-info.json is found; an archive
     * without it, or with the name lacking the leading slash, returns false. The stream is not
     * closed here; the caller's use block closes it.
     */
    private fun readBackupInfo(inputStream: InputStream): Boolean {
        // The platform ZipPathValidator by default rejects entry names that start with / or
        // contain .., which would make getNextEntry throw on /backup-info.json, so its callback is
        // cleared first.
        if (PlatformUtils.hasZipPathValidator()) {
            ZipPathValidator.clearCallback()
        }

        val zipInputStream = ZipInputStream(inputStream)
        var zipEntry = zipInputStream.getNextEntry()

        while (zipEntry != null) {
            if (zipEntry.getName() == "/backup-info.json") {
                return true
            }
            zipEntry = zipInputStream.getNextEntry()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the image cropper
        if (requestCode == 203) {
            val result = CropImageContract().parseResult(resultCode, data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uriContent
                if (resultUri != null) {
                    // The target file is created before decoding; a null bitmap shows a toast and
                    // returns, leaving imagePath unchanged.
                    val file = FileUtils.createProfileImageFile()
                    try {
                        val bitmap = BitmapDecoder.decode(this, resultUri)
                        if (bitmap == null) {
                            Toast.makeText(this, "could not get file", Toast.LENGTH_SHORT).show()
                            return
                        }
                        BitmapUtils.saveToFile(bitmap, file)
                        Glide.with(this).load(file).into(binding.avatarImage)

                        // imagePath changes only after the bitmap was saved; an IOException leaves
                        // the previous path in place.
                        imagePath = file.getPath()
                        binding.messageText.visibility = View.GONE
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else if (resultCode == 204) {
                // Result code 204 shows the image-load toast; any other non-OK result is ignored.
                Toast.makeText(this, R.string.ImageCouldNotLoad, Toast.LENGTH_SHORT).show()
            }
        }
        // Local backup archive picked from the menu
        else if (requestCode == 74) {
            // Request code 74 comes from pickBackupFile. Example: with a Firebase backup selected,
            // picking an invalid archive clears fbBackupPath and keeps any earlier backupPath.
            if (resultCode == RESULT_OK && data != null) {
                data.getData()?.let { uri ->
                    fbBackupPath = null
                    // openInputStream may return null, in which case nothing is checked; use
                    // closes the stream after reading.
                    val stream = getContentResolver().openInputStream(uri)
                    stream?.use { inputStream ->
                        val isBackup = readBackupInfo(inputStream)
                        if (isBackup) {
                            backupPath = uri.toString()
                        } else {
                            MessageUtils.showMessage(this, getString(R.string.BackupIsNotValid))
                        }
                    }
                }
            }
        }
        // Firebase backup file picked from the menu
        else if (requestCode == 75) {
            // Request code 75 comes from pickFbBackupFile. Only the extension from UriUtils is
            // checked, not the file contents, and backupPath is cleared even when the extension is
            // rejected.
            if (resultCode == RESULT_OK && data != null) {
                data.getData()?.let { uri ->
                    backupPath = null
                    val extension = UriUtils.getExtension(uri)
                    if (extension == "fbup") {
                        fbBackupPath = uri.toString()
                    } else {
                        MessageUtils.showMessage(this, getString(R.string.BackupIsNotValid))
                    }
                }
            }
        }
    }

    /**
     * Each item starts its picker, and the method still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.import_backup) {
            pickBackupFile()
        } else if (item.getItemId() == R.id.import_firebase_backup) {
            pickFbBackupFile()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun pickBackupFile() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.setType("*/*")
            startActivityForResult(intent, 74)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same picker as pickBackupFile, but its request code routes the result to the fbup check.
     */
    private fun pickFbBackupFile() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.setType("*/*")
            startActivityForResult(intent, 75)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show()
        }
    }

    private fun pickProfileImage() {
        ProfileImagePicker.create().start(this)
    }

    private fun loadAvatar(url: String) {
        Glide.with(this)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                // Both RequestListener callbacks hide the message text and return false, so Glide
                // still handles the result itself and updates the target.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    binding.messageText.visibility = View.GONE
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    binding.messageText.visibility = View.GONE
                    return false
                }
            }).into(binding.avatarImage)
    }

    private fun observeAvatar() {
        // Each emitted URL is stored before loading, so later submits see it both for the photo
        // prompt and for uimage.
        viewModel.getPhotoUrl().observe(this) { url ->
            avatarUrl = url
            loadAvatar(url!!)
        }
    }

    /**
     * Writes the profile map first, and only if that succeeds writes FirebaseAuth's h() value
     * under userNames/<name>. The coroutine resumes with false on either failure and never with an
     * exception.
     */
    private suspend fun saveUserProfile(): Boolean {
        val hashMap = LinkedHashMap<String, Any>()
        hashMap.put("uname", binding.passwordInput.text.toString())
        hashMap.put("userName", binding.usernameInput.text.toString())
        // uimage is included only for a non-empty remote avatarUrl; a locally cropped imagePath is
        // not part of this map.
        if (!avatarUrl.isNullOrEmpty()) {
            hashMap.put("uimage", avatarUrl!!)
        }

        val ref = FirebaseDatabase.getInstance().getReference("userprofile/" + FirebaseAuth.getInstance().uid)
        val profileTask = ref.updateChildren(hashMap)
        return suspendCancellableCoroutine { cont ->
            profileTask.addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        val userNameRef = FirebaseDatabase.getInstance().getReference("userNames")
                        val claimTask = userNameRef
                            .child(binding.usernameInput.text.toString())
                            .setValue(FirebaseAuth.getInstance().uid)
                        claimTask.addOnCompleteListener(TaskCompletionListener(cont))
                    } else {
                        cont.resumeWith(Result.success(false))
                    }
                }
            })
        }
    }

}
