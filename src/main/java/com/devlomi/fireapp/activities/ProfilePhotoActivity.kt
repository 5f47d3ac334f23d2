/*
 * Shows a full-screen profile photo for a user, group or broadcast picked by the "uid" extra, or
 * for the current user from "extra_profile_path" when no uid is given, and lets allowed viewers
 * replace it. onCreate finds the user and copies its local photo path, onStart loads the photo
 * through loadProfilePhoto, and onStop disposes the shared disposables. Picking a new photo opens
 * the cropper. Its result comes back in onActivityResult, which writes the crop to a new file and
 * uploads it through GroupManager or the repository, depending on isGroup.
 */
package com.devlomi.fireapp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContract
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User

import app.firebase.sync.CurrentUser as FirebaseRepository
import app.firebase.sync.GroupManager
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.CropDefaults
import app.media.FileUtils
import app.media.MediaUtils
import app.media.MediaFiles as ProfileFiles

import app.media.MediaUtils as BitmapLoader

import java.io.File

class ProfilePhotoActivity : BaseActivity() {

    /**
     * Found from the "uid" extra in onCreate. It stays null on the own-profile screen, so
     * loadProfilePhoto returns early and the later user!! reads assume a uid was given.
     */
    private var user: User? = null
    private var toolbar: Toolbar? = null
    private lateinit var profileFullScreen: ImageView
    private var isGroup = false
    private var isBroadcast = false
    /**
     * Copied from user.userLocalPhoto in onCreate and passed to loadProfilePhoto on every onStart.
     */
    private var localPhotoPath: String? = null
    /**
     * Quality value passed to MediaUtils.saveBitmap when the cropped bitmap is written to its
     * file.
     */
    private val imageQuality = 30
    private val uploader = GroupManager()

    override fun shouldUseCustomToolbar(): Boolean = false

    /**
     * Picks a source in this order: a broadcast always gets the placeholder drawable, no path
     * shows the thumbnail and then downloads the photo, a path whose file exists loads from disk,
     * and a path whose file is gone downloads again. For example, a photo deleted from storage
     * falls to the last branch.
     */
    private fun loadProfilePhoto(path: String?) {
        if (user == null) return
        if (isBroadcast) {
            val drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_profile_placeholder)
            profileFullScreen.setImageDrawable(drawable)
            return
        }
        // The thumbnail fills the view at once so it is not blank during the download, and
        // loadPhotoIntoView replaces it when the string result arrives.
        if (path == null) {
            if (user!!.thumbImg != null) {
                Glide.with(this).load(user!!.thumbImg).into(profileFullScreen)
            }
            // Kept in disposables so onStop can cancel the download.
            disposables.add(
                firebaseRepository.downloadUserPhoto(user!!.uid, user!!.userLocalPhoto, isGroup)
                    .subscribe({ loadPhotoIntoView(this, it) }, { ignoreError(it) })
            )
        } else if (FileUtils.fileExists(path)) {
            Glide.with(this).load(path).into(profileFullScreen)
        } else {
            disposables.add(
                firebaseRepository.downloadUserPhoto(user!!.uid, user!!.userLocalPhoto, isGroup)
                    .subscribe({ loadPhotoIntoView(this, it) }, { ignoreError(it) })
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only cropper results are handled here. Any other request code stops after the super
        // call.
        if (requestCode != CropDefaults.REQUEST_CODE) return

        val result = CropImageContract().parseResult(resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (result != null) {
                    val resultUri = result.uriContent
                    if (resultUri != null) {
                        // create the photo file
                        val photoFile = ProfileFiles.newPhotoFile()
                        val bitmap = BitmapLoader.loadBitmap(this, resultUri)
                        // A null bitmap means the cropped URI could not be read, which is reported
                        // with a toast instead.
                        if (bitmap != null) {
                            MediaUtils.saveBitmap(bitmap, photoFile, imageQuality)
                            // A group photo goes through GroupManager so that success also records
                            // a group event. Every other photo uses the repository upload.
                            if (isGroup) {
                                uploader.uploadGroupImage(photoFile.path, user!!.uid)
                                    .subscribe({ showLocalPhotoSaved(this, photoFile) },
                                        { throwable -> showUploadError(this, throwable) })
                            } else {
                                firebaseRepository.uploadImage(photoFile.path).subscribe(
                                    { triple -> onLocalPhotoSaved(this, photoFile, triple) },
                                    { Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show() })
                            }
                        } else {
                            Toast.makeText(this, "could not get file", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            // A cropper failure shows a generic error. A cancelled crop matches neither branch and
            // shows nothing.
            CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_profile_photo)

        // Pads the root by the system bar insets because edge-to-edge drawing is turned on above.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.root)) { view, insets ->
            applyProfileInsets(view, insets)
        }

        toolbar = findViewById(R.id.toolbar)
        profileFullScreen = findViewById(R.id.profile_image_view)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A uid extra means another user, group or broadcast. Without it, the screen shows the
        // current user's own photo and user stays null.
        if (intent.hasExtra("uid")) {
            val uid = intent.getStringExtra("uid")
            user = ChatRepository.getInstance().getUserByUid(uid)
            if (user != null) {
                isBroadcast = user!!.isBroadcastBool
                isGroup = user!!.isGroupBool
                localPhotoPath = user!!.userLocalPhoto
                supportActionBar!!.setTitle(user!!.userName)
            }
        } else {
            // viewing our own profile
            val profilePath = intent.getStringExtra("extra_profile_path")
            supportActionBar!!.setTitle(R.string.my_profile)
            // The own profile loads straight from the given path, because loadProfilePhoto returns
            // at once when user is null.
            Glide.with(this).load(profilePath).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileFullScreen)
        }
    }

    /**
     * The change-photo item is made visible only for a group admin or on the own-profile screen.
     * Every other case leaves it as inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_photo, menu)
        //we don't want to show photo change option to all users in the group
        //only admins allowed to change it
        if (isGroup) {
            // user is non-null here because isGroup is only set after a user was found.
            val list = user!!.group.adminsUids
            //if user is admin
            if (FirebaseRepository.isAdminList(list)) {
                menu.findItem(R.id.add_photo_from_camera).isVisible = true
                return super.onCreateOptionsMenu(menu)
            }
        }

        //show photo change only when we're viewing our own profile
        //other cases it is handled in the statement above
        if (!intent.hasExtra("uid")) {
            menu.findItem(R.id.add_photo_from_camera).isVisible = true
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Both handled items still go on to super, which decides the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.add_photo_from_camera) {
            onChangePhotoClicked()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Loading here rather than in onCreate repeats the lookup each time the screen becomes
     * visible, matching the disposal in onStop.
     */
    override fun onStart() {
        super.onStart()
        loadProfilePhoto(localPhotoPath)
    }

    /**
     * Cancels pending photo downloads so their results are not delivered to a stopped screen;
     * clear, not dispose, so the next onStart can subscribe again.
     */
    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    private fun onChangePhotoClicked() {
        launchImagePicker()
    }

    /**
     * Download failures are dropped, so the thumbnail, or an empty view, stays in place.
     */
    private fun ignoreError(throwable: Throwable) {}

    private fun loadPhotoIntoView(activity: ProfilePhotoActivity, url: String) {
        Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(activity.profileFullScreen)
    }

    private fun showLocalPhotoSaved(activity: ProfilePhotoActivity, file: File) {
        // Display errors are caught and printed so the group event and the toast still follow.
        try {
            Glide.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(activity.profileFullScreen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Records a group event for the current user against this group once its new photo is
        // uploaded.
        GroupEvent(AppPrefs.currentUserUid(), 5, null)
            .createGroupEvent(activity.user, null)
        Toast.makeText(activity, R.string.photo_saved, Toast.LENGTH_SHORT).show()
    }

    private fun showUploadError(activity: ProfilePhotoActivity, throwable: Throwable) {
        Toast.makeText(activity, R.string.could_not_upload_group_photo, Toast.LENGTH_SHORT).show()
    }

    /**
     * Success path for uploads that are not group uploads: shows the new local file and confirms
     * with a toast.
     */
    private fun onLocalPhotoSaved(activity: ProfilePhotoActivity, file: File, triple: Triple<*, *, *>) {
        try {
            Glide.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(activity.profileFullScreen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Toast.makeText(activity, R.string.photo_saved, Toast.LENGTH_SHORT).show()
    }

    private fun applyProfileInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    private fun launchImagePicker() {
        // Opens the cropper with the app's default options. Its result returns to onActivityResult
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropDefaults.defaultOptions().start(this)
    }
}
