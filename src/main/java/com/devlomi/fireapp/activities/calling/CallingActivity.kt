/*
 * Runs the full-screen call screen. It reads the call's peer, type, direction and launch action
 * from the starting intent, binds to CallingService and, once the service connects, hands that
 * launch action to it as a CallAction. Button taps and volume keys also go to the service through
 * its binder, while mic, camera and speaker flags are read from and written to the CallController
 * that the application supplies. The service reports back through EventBus CallingViewState
 * events, received between onStart and onStop, which update the status text, buttons and video
 * layout. An End event or the local "finish_calling_activity" broadcast ends the call and finishes
 * the task.
 */
package com.devlomi.fireapp.activities.calling

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import events.StateEvent
import events.ViewEvent
import calls.CallSession
import calls.CallState
import calls.CallType
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.BaseActivity
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.utils.MyApp
import com.google.android.material.floatingactionbutton.FloatingActionButton
import helpers.ServiceHelper
import app.util.finishTask
import app.calling.incoming.IncomingCallManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer
import app.profile.ProfileImageResult
import app.firebase.sync.CurrentUser
import app.media.AppPrefs
import app.firebase.sync.GroupManager
import app.media.CallActionType
import app.media.ChatRepository
import app.media.FileUtils2
import java.util.UUID
import webrtc.CallController

class CallingActivity : BaseActivity(), ServiceConnection {


    /**
     * All views are lateinit and assigned in bindViews, so no member that touches them may run
     * before onCreate has called bindViews.
     */
    private lateinit var answerButton: FloatingActionButton
    private lateinit var rejectButton: FloatingActionButton
    private lateinit var hangupButton: FloatingActionButton
    private lateinit var speakerButton: ImageButton
    private lateinit var screenShareButton: ImageButton
    private lateinit var micButton: ImageButton
    private lateinit var videoButton:ImageButton
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var flipCameraButton: ImageButton
    private lateinit var bottomHolder: ImageView
    private lateinit var remoteView: SurfaceViewRenderer
    /**
     * Draggable local preview; its dragged position is kept in savedX/savedY so it survives
     * constraint changes.
     */
    lateinit var localViewGroup: SurfaceViewRenderer

    /**
     * Read from the "call-direction" extra and -1 when absent; only the value 1 selects the
     * hangup-only button set.
     */
    private var direction:Int=0
    /**
     * Set only when ChatRepository already holds the user in onCreate; it gates the remote photo
     * fetch and is passed into the outgoing FireCall.
     */
    private var currentUser:User?=null
    private var userId:String?=null
    private var phone:String?=null
    private var callId:String?=null

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; sendCallAction
     * depends on it.
     */
    private var callBinder: CallingService.CallBinder? = null
    private var localBroadcast:BroadcastReceiver?=null
    /**
     * Obtained from the application in onCreate, so it can already hold live call state when this
     * screen opens.
     */
    private var callWrapper: CallController? = null
    private lateinit var profileImage: ImageView
    private lateinit var userName: TextView
    private lateinit var userStatus: TextView
    private lateinit var callingTypeTxt: TextView
    private var callType : CallType = CallType.VOICE

    private val dataBundle = HashMap<Any?, Any?>()
    /**
     * Launch action from the "call-action-type" extra; it is consulted only when the service
     * connects, to choose the first CallAction sent.
     */
    private var callAction: Int =CallActionType.NONE


    private val groupUserLoader = GroupManager()
    /**
     * Request code for the screen-capture consent screen; onActivityResult only accepts results
     * that carry it.
     */
    private val REQUEST_CODE = 4545




    /**
     * Passing true shows only the hangup button; false shows answer and reject and hides hangup.
     * Incoming-call setup, INITIATING, Cast and Idle all pass true.
     */
    private fun setIncomingButtonsVisible(show: Boolean) {
        if (show) {
            rejectButton.visibility = View.GONE
            answerButton.visibility = View.GONE
            hangupButton.visibility = View.VISIBLE
        } else {
            rejectButton.visibility = View.VISIBLE
            answerButton.visibility = View.VISIBLE
            hangupButton.visibility = View.GONE
        }
    }

    /**
     * Passing true applies the calling_activity_hide_bottom constraints and false restores
     * calling_activity_content, animated over 200 ms. Because applying a ConstraintSet resets view
     * positions, the dragged preview's position is put back afterwards.
     */
    private fun animateBottomLayout(show: Boolean) {
        val oneScene = ConstraintSet()
        oneScene.clone(this, R.layout.calling_activity_content)

        val secondScene = ConstraintSet()
        secondScene.clone(this, R.layout.calling_activity_hide_bottom)

        val fadeAnim = AutoTransition()
        fadeAnim.setDuration(200)

        TransitionManager.beginDelayedTransition(constraintLayout, fadeAnim)

        val currentScene = if (show) secondScene else oneScene

        currentScene.applyTo(constraintLayout)

        // Restore the position the local preview was dragged to
        if (savedX != 0f) localViewGroup.setX(savedX)
        if (savedY != 0f) localViewGroup.setY(savedY)

        if (!show) {
            // Re-applying the base constraints can undo visibility changes, so the video or voice
            // visibility set and the hangup button are applied again.
            updateVideoLayout()
            hangupButton.visibility = View.VISIBLE
        }
    }

    private fun bindViews() {
        profileImage = findViewById(R.id.photo_image)!!
        userName = findViewById(R.id.userNameTxt)!!
        userStatus = findViewById(R.id.userStatusTxt)!!
        hangupButton = findViewById(R.id.hangup_button)!!
        screenShareButton = findViewById(R.id.screen_share)!!
        speakerButton = findViewById(R.id.speaker_button)!!
        micButton = findViewById(R.id.mic_button)!!
        videoButton = findViewById(R.id.video_button)!!
        answerButton = findViewById(R.id.answer_button)!!
        rejectButton = findViewById(R.id.reject_button)!!
        constraintLayout = findViewById(R.id.constraintLayout)!!
        callingTypeTxt = findViewById(R.id.calling_type)!!
        flipCameraButton = findViewById(R.id.reverse_camera_button)!!
        bottomHolder = findViewById(R.id.bottomHolder)!!
        localViewGroup = findViewById(R.id.local_view_group)!!
        remoteView = findViewById(R.id.remote_view)!!

        // Both renderers start hidden; onCreate and updateVideoLayout reveal them only for video
        // calls.
        remoteView.visibility = View.GONE
        localViewGroup.visibility = View.GONE
    }

    /**
     * Both VIDEO and CONFERENCE_VIDEO count as video; every other type gets the voice layout.
     */
    private fun isVideoCall(): Boolean {
        return callType == CallType.VIDEO || callType == CallType.CONFERENCE_VIDEO
    }



    /**
     * With edge-to-edge enabled, the root is padded by the system bar insets so content stays
     * clear of the status and navigation bars. The insets are returned unconsumed, so child views
     * still receive them.
     */
    private fun applyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val insets =
            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        return windowInsets
    }

    /**
     * Runs after the remote user lookup in onCreate. A null result leaves the phone number or
     * blank name as it is; otherwise the peer is registered as the call user under callId and its
     * name is shown.
     */
    private fun onUserLoaded(
        userId: String,
        activity: CallingActivity,
        loadedUser: User?
    ) {
        if (loadedUser != null) {
            ChatRepository.getInstance().setCallUser(userId, activity.callId)
            activity.userName.text = loadedUser.getProperUserName()
        }
    }

    private fun onUserLoadFailed(throwable: Throwable) {
    }

    /**
     * Group counterpart of onUserLoaded, used when the call type is a group call.
     */
    private fun onGroupUserLoaded(
        groupId: String,
        activity: CallingActivity,
        group: User?
    ) {
        if (group != null) {
            ChatRepository.getInstance().setCallUser(groupId, activity.callId)
            activity.userName.text = group.getProperUserName()
        }
    }

    private fun onGroupUserLoadFailed(throwable: Throwable) {
    }

    private fun onPhotoLoadFailed(throwable: Throwable) {
    }

    /**
     * Besides sending Answer, it cancels the incoming-call notification, but only when
     * IncomingCallNotifier holds an id other than -1.
     */
    private fun onAnswerClicked(activity: CallingActivity, view: View) {
        activity.sendCallAction(StateEvent.AnswerCall)

        if (IncomingCallManager.lastNotificationId != -1) {
            activity.getSystemService(Context.NOTIFICATION_SERVICE)
                .let { it as NotificationManager }
                .cancel(IncomingCallManager.lastNotificationId)
        }
    }

    private fun onRejectClicked(activity: CallingActivity, view: View) {
        activity.sendCallAction(StateEvent.RejectCall)
    }

    private fun onHangupClicked(activity: CallingActivity, view: View) {
        activity.sendCallAction(StateEvent.EndCallLocally)
    }

    private fun onSpeakerClicked(activity: CallingActivity, view: View) {
        activity.sendCallAction(StateEvent.ToggleSpeaker)
    }

    private fun onScreenShareClicked(activity: CallingActivity, view: View) {
        activity.showScreenCastDialog()
    }

    /**
     * The mic button counts as active when the controller is not muted.
     */
    private fun updateMicButton(activity: CallingActivity) {
        activity.setButtonActive(
            activity.micButton,
            !activity.callWrapper!!.isMicMuted()
        )
    }

    /**
     * Flips the controller's mute flag and marks the button active when the mic was muted before
     * the tap, that is, when it is now live. Example: wasMuted true sets isMicMuted to false and
     * the button to active.
     */
    private fun onMicClicked(activity: CallingActivity, view: View) {
        val wasMuted = activity.callWrapper!!.isMicMuted()
        activity.callWrapper!!.setMicMuted(!wasMuted)

        activity.setButtonActive(
            activity.micButton,
            wasMuted
        )
    }

    /**
     * Sends Flip to the service and also switches the camera directly on the controller.
     */
    private fun onFlipCameraClicked(activity: CallingActivity, view: View) {
        activity.sendCallAction(StateEvent.FlipCamera)
        activity.callWrapper!!.flipCamera()
    }

    private fun onVideoClicked(activity: CallingActivity, view: View) {
        activity.sendCallAction(StateEvent.ToggleVideo)
        activity.toggleCameraState()
    }

    /**
     * Taps on the background toggle the bottom controls only while the peer connection is
     * CONNECTED and the call is video. A visible bottomHolder passes true, which applies the
     * hide-bottom layout; a hidden one restores it.
     */
    private fun onConstraintClicked(activity: CallingActivity, view: View) {
        val wrapper = activity.callWrapper!!
        if (wrapper.getConnectionState() !== PeerConnection.PeerConnectionState.CONNECTED) return

        if (activity.isVideoCall()) {
            activity.animateBottomLayout(activity.bottomHolder.visibility == View.VISIBLE)
        }
    }

    /**
     * Only a result with a non-null image replaces the photo already loaded in onCreate.
     */
    private fun loadUserPhoto(
        activity: CallingActivity,
        imageResult: ProfileImageResult?
    ) {
        if (imageResult?.image != null) {
            Glide.with(activity)
                .load(imageResult.image)
                .into(activity.profileImage)
        }
    }

    private fun onCallViewTouch(activity: CallingActivity, view: View, event: MotionEvent): Boolean {
        return activity.handleTouchDrag(event, view)
    }

    private fun showRemoteView(activity: CallingActivity) {
        activity.localViewGroup.visibility = View.VISIBLE
        activity.remoteView.visibility = View.VISIBLE
    }

    /**
     * Voice calls hide the screen-share button along with both renderers.
     */
    private fun hideRemoteView(activity: CallingActivity) {
        activity.localViewGroup.visibility = View.GONE
        activity.remoteView.visibility = View.GONE
        activity.screenShareButton.visibility = View.GONE
    }


    /**
     * Voice layout: video marked inactive, flip camera removed, speaker shown.
     */
    private fun setVoiceCallUi() {
        setButtonActive(videoButton, false)
        flipCameraButton.visibility = View.GONE
        speakerButton.visibility = View.VISIBLE
    }

    // Intentionally does nothing
    private fun updateSurface(asd: Boolean, localView: SurfaceView?, someInt: Int) {
    }

    /**
     * Video layout: the speaker stays INVISIBLE instead of GONE, so it keeps its place in the
     * constraint layout.
     */
    private fun setVideoCallUi() {
        setButtonActive(videoButton, true)
        localViewGroup.visibility = View.VISIBLE
        speakerButton.visibility = View.INVISIBLE
        flipCameraButton.visibility = View.VISIBLE
    }



    /**
     * Maps the service's CallState to status text. INITIATING also switches to the hangup-only
     * buttons and ANSWERED reveals the remote renderer. Any other state clears the text.
     */
    private fun updateCallStatus(connectionState: CallState) {
        when (connectionState) {
            CallState.INITIATING -> {
                setIncomingButtonsVisible(true)
                userStatus.text = getString(R.string.requesting_to_talk_pending)
            }
            CallState.CONNECTING -> userStatus.text = getString(R.string.recording)
            CallState.CONNECTED -> userStatus.text = getString(R.string.load_web_view_connected)
            CallState.FAILED -> userStatus.text = getString(R.string.not_connected)
            CallState.RECONNECTING -> userStatus.text = getString(R.string.reconnecting)
            CallState.ANSWERED -> {
                remoteView.visibility = View.VISIBLE
                userStatus.text = getString(R.string.accepted)
            }
            else -> userStatus.text = ""
        }
    }

    /**
     * An active button gets the circle_primary background; an inactive one has its background
     * removed.
     */
    private fun setButtonActive(button: View, active: Boolean) {
        if (active) {
            button.background = ContextCompat.getDrawable(
                this,
                R.drawable.circle_primary
            )
        } else {
            button.background = null
        }
    }



    /**
     * Lets the call screen show over the lock screen and wake the display. API 27 and above use
     * the Activity methods plus a keyguard dismiss request; older versions use the equivalent
     * window flags. Both paths keep the screen on.
     */
    private fun setupLockScreenFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }


    /**
     * Every user action goes to CallingService through the binder. While the binder is null,
     * before the service connects or after it disconnects, the action is dropped without notice.
     */
    private fun sendCallAction(callAction: StateEvent) {
        if (callBinder != null) {
            callBinder!!.handleStateEvent(callAction)
        }
    }


    /**
     * The controller's isVideoPaused flag decides which dialog appears: false offers to start
     * casting, true offers to stop it.
     */
    private fun showScreenCastDialog() {
        val wrapper = callWrapper

        if (!wrapper!!.isVideoPaused()) {
            val builder = AlertDialog.Builder(this)
                .setTitle("Screen Casting")
                .setMessage("You sure to start casting ?")
                .setPositiveButton("Yes") { dialog, which ->
                    startScreenCapture(
                        this,
                        dialog,
                        which
                    )
                }
                .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->
                    dismissStartCastDialog(
                        dialog,
                        which
                    )
                })
                .create()

            builder.show()
        } else {
            val builder = AlertDialog.Builder(this)
                .setTitle("Stop Casting")
                .setMessage("You sure to stop casting ?")
                .setPositiveButton(
                    "Yes"
                ) { dialog, which ->
                    stopScreenCast(
                        this,
                        dialog,
                        which
                    )
                }
                .setNegativeButton(
                    "No",
                    DialogInterface.OnClickListener { dialog, which ->
                        dismissStopCastDialog(
                            dialog,
                            which
                        )
                    }
                )
                .create()

            builder.show()
        }


    }


    /**
     * Called on a Video event from the service; unlike setVideoCallUi, it also makes the video
     * button visible.
     */
    private fun showVideoCallControls() {
        setButtonActive(videoButton, true)
        localViewGroup.visibility = View.VISIBLE
        flipCameraButton.visibility = View.VISIBLE
        videoButton.visibility = View.VISIBLE
        speakerButton.visibility = View.INVISIBLE
    }

    private fun getMyApp(): MyApp {
        return this.application as MyApp
    }


    /**
     * Sets the speakerphone from the mic-enabled flag, then launches the system screen-capture
     * consent intent. The result comes back through onActivityResult under REQUEST_CODE.
     */
    private fun startScreenCapture(
        activity: CallingActivity,
        dialog: DialogInterface,
        which: Int
    ) {
        val wrapper = activity.callWrapper!!
        wrapper.setSpeakerphone(wrapper.isMicEnabled())

        val mediaProjectionManager: MediaProjectionManager? = activity.application.getSystemService(
            Context.MEDIA_PROJECTION_SERVICE
        ) as MediaProjectionManager

        activity.startActivityForResult(mediaProjectionManager!!.createScreenCaptureIntent(), activity.REQUEST_CODE)
        dialog.dismiss()
    }

    private fun dismissStartCastDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Starts the service so it outlives this binding, then binds through the application context.
     * onDestroy must unbind through that same context. The connection result arrives later in
     * onServiceConnected on the main thread.
     */
    private fun startCallService() {
        val service = Intent(this, CallingService::class.java)
        startService(service)
        applicationContext.bindService(service, this, Context.BIND_AUTO_CREATE)
    }


    /**
     * Clears the paused flag, shows the idle cast icon, stops capture on the controller, and turns
     * video off again when the speaker flag is set.
     */
    private fun stopScreenCast(
        activity: CallingActivity,
        dialog: DialogInterface,
        which: Int
    ) {
        val wrapper = activity.callWrapper!!
        wrapper.setVideoPaused(false)
        activity.setScreenCastState(wrapper.isVideoPaused())
        wrapper.toggleScreenCapture(false)

        if (wrapper.isSpeakerEnabled()) {
            wrapper.toggleVideo(false)
        }

        dialog.dismiss()
    }

    // Records the layout and preview sizes once they are measured, to bound dragging
    private fun setupLayoutListeners() {
        OneShotPreDrawListener.add(constraintLayout) {
            boundsWidth = constraintLayout.width
            boundsHeight = constraintLayout.height
        }
        OneShotPreDrawListener.add(localViewGroup) {
            dragWidth = localViewGroup.width
            dragHeight = localViewGroup.height
        }
    }

    private fun dismissStopCastDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Clears the session held by the application and always returns null.
     */
    private fun releaseCallSession(): CallSession? {
        getMyApp().disposeMainRepository()
        return null
    }


    /**
     * Posts the icon change to the UI thread, so callers on any thread may use it.
     */
    private fun setScreenCastState(castState: Boolean) {
        runOnUiThread {
            updateScreenShareIcon(castState, this)
        }
    }

    private fun resetSpeakerButton() {
        setButtonActive(speakerButton, false)
    }

    private fun updateScreenShareIcon(castState: Boolean, activity: CallingActivity) {
        if (castState) {
            activity.screenShareButton.setImageResource(R.drawable.ic_cast_blue_full_36dp)
        } else {
            activity.screenShareButton.setImageResource(R.drawable.ic_cast_blue_36dp)
        }
    }

    private fun setSpeakerButtonActive() {
        setButtonActive(speakerButton, true)
    }


    /**
     * Does nothing while isVideoPaused is set. Otherwise it passes the controller's isMicEnabled
     * flag to toggleVideo and picks the video layout when that flag is true and the voice layout
     * when it is false.
     */
    private fun toggleCameraState() {
        val wrapper = callWrapper!!
        if (!wrapper.isVideoPaused()) {
            callWrapper?.toggleVideo(callWrapper!!.isMicEnabled())

            if (wrapper.isMicEnabled()) {
                setVideoCallUi()
            } else {
                setVoiceCallUi()
            }
        }
    }


    /**
     * Shared exit path for an End event and the finish broadcast. It returns volume keys to the
     * system stream, clears the application's call session and finishes the whole task.
     */
    private fun endCall() {
        volumeControlStream = AudioManager.STREAM_SYSTEM
        releaseCallSession()
        updateSurface(false, null, 0)
        finishTask()
    }


    /**
     * Applies the full video or voice visibility set from callType alone, whatever the
     * controller's state.
     */
    private fun updateVideoLayout() {
        val isVideo = isVideoCall()
        if (isVideo) {
            speakerButton.visibility = View.INVISIBLE
            flipCameraButton.visibility = View.VISIBLE
            videoButton.visibility = View.VISIBLE
            remoteView.visibility = View.VISIBLE
            localViewGroup.visibility = View.VISIBLE
        } else {
            speakerButton.visibility = View.VISIBLE
            flipCameraButton.visibility = View.INVISIBLE
            videoButton.visibility = View.GONE
            remoteView.visibility = View.GONE
            localViewGroup.visibility = View.GONE
        }
    }

    /**
     * Chooses a format string by call type, falling back to audio_calling for voice and unknown
     * types, and fills its placeholder with the call string.
     */
    private fun getCallTypeText(): String {
        val typeResId = when (callType) {
            CallType.VIDEO -> R.string.video_calling
            CallType.CONFERENCE_VIDEO -> R.string.broadcast_video
            CallType.CONFERENCE_VOICE -> R.string.broadcast_message
            else -> R.string.audio_calling
        }
        val template = getString(typeResId)
        return String.format(template, getString(R.string.call))
    }


    private fun createCallManager():CallController  {
        return getMyApp().getMainRepository()

    }



    /**
     * Measured sizes of the preview and its parent; they stay 0 until the listeners in
     * setupLayoutListeners record them.
     */
    private var dragWidth = 0
    private var dragHeight = 0
    private var boundsWidth = 0
    private var boundsHeight = 0
    /**
     * Distance from the finger to the view's corner at ACTION_DOWN, so the view does not jump
     * under the finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    /**
     * Last drop position of the preview, restored by animateBottomLayout.
     */
    private var savedX = 0f
    private var savedY = 0f


    /**
     * Moves the local video view with the finger, keeping it within the parent bounds,
     * and remembers where it was released.
     */
    private fun handleTouchDrag(event: MotionEvent, view: View): Boolean {

        // Example: view.x 100 with a press at rawX 150 gives an offset of -50; moving to rawX 200
        // gives newX 150. With boundsWidth 1080 and dragWidth 300 the horizontal limit is 780, so
        // 150 moves freely.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchOffsetX = view.x - event.rawX
                touchOffsetY = view.y - event.rawY
            }
            MotionEvent.ACTION_UP -> {
                savedX = view.x
                savedY = view.y
            }
            MotionEvent.ACTION_MOVE -> {
                val rawX = event.rawX
                val rawY = event.rawY
                // Absolute screen coordinates plus the stored offsets give the new position in the
                // parent's frame.
                val newX = rawX + touchOffsetX
                val newY = rawY + touchOffsetY

                // If x would leave the parent, only y moves, and only while it stays inside the
                // vertical range. Example: newX 800 exceeds 780, so only y is updated.
                if (newX < 0 || newX > boundsWidth - dragWidth) {
                    if (newY >= 0 && newY < boundsHeight - dragHeight) {
                        view.animate().y(newY).setDuration(0).start()
                    }
                    return true
                }

                if (newY < 0 || newY > boundsHeight - dragHeight) {
                    if (newX >= 0 && newX < boundsWidth - dragWidth) {
                        view.animate().x(newX).setDuration(0).start()
                    }
                    return true
                }

                // A duration of 0 makes the animator set the position at once, so the view follows
                // the finger.
                view.animate().x(newX).y(newY).setDuration(0).start()
            }
        }

        // Every touch is consumed, so a press on the preview never reaches the background's click
        // listener.
        return true
    }




    override fun isBaseFeatureEnabled(): Boolean {
        return false
    }



    /**
     * Only an accepted capture request with data starts casting. The data goes to CallingService
     * before the ScreenCast action so the service has it when the action is handled; the icon,
     * speakerphone and voice layout then follow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            CallingService.launchIntent = intent
            sendCallAction(StateEvent.ScreenCastStart)
            setScreenCastState(true)
            callWrapper!!.setSpeakerphone(callWrapper!!.isSpeakerEnabled())
            setVoiceCallUi()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("Webrtc", "CallingActivity onCreate")

        // Edge-to-edge and the lock-screen flags are set before the content view is inflated.
        enableEdgeToEdge()
        setupLockScreenFlags()
        setContentView(R.layout.calling_activity_content)
        var appBar: View = findViewById(R.id.constraintLayout)!!
        ViewCompat.setOnApplyWindowInsetsListener(appBar) { view: View, windowInsets: WindowInsetsCompat ->
            applyWindowInsets(view, windowInsets)
        }


        // The controller must exist before bindViews and the renderer setup, since the click
        // handlers and setLocalRenderer dereference it with !!.
        this.callWrapper = this.createCallManager()
        bindViews()
        // Binding starts before the extras are read, but the connection callback runs later on the
        // main thread, so callAction is already set when onServiceConnected consults it.
        startCallService()

        userId = intent.getStringExtra("uid")
        phone = intent.getStringExtra("phone")
        // A missing "call-type" extra defaults to VOICE, and a missing "call-action-type" defaults
        // to NONE, which matches no branch in onServiceConnected.
        callType = CallType.fromValue(intent.getIntExtra("call-type", CallType.VOICE.value))
        direction = intent.getIntExtra("call-direction", -1)
        callId = intent.getStringExtra("call-id")
        callAction = intent.getIntExtra("call-action-type", CallActionType.NONE)

        if (userId != null) {
            callWrapper!!.callUser(userId!!)
        }

        // The local renderer is attached even for voice calls; the flag tells the controller
        // whether video applies.
        callWrapper!!.setLocalRenderer(localViewGroup)

        val activity2 = this
        this.runOnUiThread {
            updateMicButton(activity2)
        }

        if (isVideoCall()) {
            runOnUiThread { showRemoteView(activity2) }

            callWrapper!!.attachRemoteRenderer(remoteView, false)
            // When the controller already reports a connected peer, the buttons are rebuilt from
            // its flags: the speaker flag selects video controls (after setting isMicEnabled to
            // true) or turns video on and shows the voice controls, and a paused video shows the
            // casting icon.
            if (callWrapper!!.getConnectionState() === PeerConnection.PeerConnectionState.CONNECTED) {
                if (!callWrapper!!.isVideoPaused()) {
                    if (callWrapper!!.isSpeakerEnabled()) {
                        callWrapper!!.setMicEnabled(true)
                        setVideoCallUi()
                    } else {
                        callWrapper!!.toggleVideo(true)
                        setVoiceCallUi()
                    }
                } else {
                    setScreenCastState(callWrapper!!.isVideoPaused())
                }
            }
        } else {
            runOnUiThread { hideRemoteView(activity2) }
        }

        callingTypeTxt.text = getCallTypeText()

        // The local repository is tried first. A hit fills the name, status and photo at once,
        // using the local photo and falling back to the thumbnail.
        val user = ChatRepository.getInstance().getUserByUid(userId)
        currentUser = user

        if (user != null) {
            userName.text = user.getProperUserName()
            userStatus.setText(R.string.recording)

            val url = user.getUserLocalPhoto() ?: user.getThumbImg()
            Glide.with(this)
                .load(url)
                .into(profileImage)
        } else {
            // Without a local user, the phone number stands in as the name until the remote lookup
            // finishes.
            if (phone != null) {
                userName.text = phone
            }

            userId?.let { userId ->
                if (callType.isGroupCall()) {
                    // Group calls resolve the id through GroupManager, other calls through
                    // FirebaseRepository. Both subscriptions go into the activity's disposables so
                    // they end with it.
                    groupUserLoader.fetchGroupUsers(userId).subscribe({ group ->
                        onGroupUserLoaded(userId, activity2, group)
                    }, { throwable ->
                        onGroupUserLoadFailed(throwable)
                    }).let { disposables.add(it) }

                } else {
                    CurrentUser.fetchUserByUid(userId).subscribe({ user ->
                        onUserLoaded(userId, activity2, user)
                    }, { throwable ->
                        onUserLoadFailed(throwable)
                    }).let { disposables.add(it) }
                }
            }
        }

        // Direction 1 shows only hangup; any other value, including a missing extra (-1), shows
        // answer and reject.
        setIncomingButtonsVisible(direction == 1)

        answerButton.setOnClickListener(View.OnClickListener { view ->
            onAnswerClicked(
                activity2,
                view
            )
        })
        rejectButton.setOnClickListener(View.OnClickListener { view ->
            onRejectClicked(
                activity2,
                view
            )
        })
        hangupButton.setOnClickListener(View.OnClickListener { view ->
            onHangupClicked(
                activity2,
                view
            )
        })
        speakerButton.setOnClickListener(View.OnClickListener { view ->
            onSpeakerClicked(
                activity2,
                view
            )
        })
        screenShareButton.setOnClickListener(View.OnClickListener { view ->
            onScreenShareClicked(
                activity2,
                view
            )
        })
        micButton.setOnClickListener { view ->
            onMicClicked(
                activity2,
                view
            )
        }
        flipCameraButton.setOnClickListener { view ->
            onFlipCameraClicked(
                activity2,
                view
            )
        }
        videoButton.setOnClickListener { view ->
            onVideoClicked(
                activity2,
                view
            )
        }
        constraintLayout.setOnClickListener { view ->
            onConstraintClicked(
                activity2,
                view
            )
        }

        // Runs only when the local lookup succeeded, and may replace the photo loaded above with
        // the fetched image.
        currentUser?.let { currentUser ->
            CurrentUser.createUserObservable(currentUser).subscribe(
                { imageResult ->
                    loadUserPhoto(
                        activity2,
                        imageResult
                    )
                },
                { throwable -> onPhotoLoadFailed(throwable) }).let {
                disposables.add(it)
            }
        }

        localViewGroup.visibility =
            if (isVideoCall()) View.VISIBLE else View.GONE

        // The layout listeners are registered after the visibility changes, so they measure the
        // preview at its final visibility.
        updateVideoLayout()
        setupLayoutListeners()

        localViewGroup.setOnTouchListener { v, event ->
            onCallViewTouch(
                activity2,
                v,
                event
            )
        }

        // Any "finish_calling_activity" local broadcast ends the call, whatever its extras.
        localBroadcast = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                endCall()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
            localBroadcast!!,
            IntentFilter("finish_calling_activity")
        )

    }

    override fun onDestroy() {
        // The session is cleared again here because destruction can happen without endCall.
        releaseCallSession()
        updateSurface(false, null, 0)
        val applicationContext = getApplicationContext()
        // Unbinds through the application context because startCallService bound through it.
        ServiceHelper.unbindSafely(applicationContext, this)
        if (localBroadcast != null) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localBroadcast!!)
        }
        super.onDestroy()
    }

    /**
     * Volume keys are reported to the service and return false, so the key is left unconsumed for
     * normal volume handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        ) {
            sendCallAction(StateEvent.StopRingback)
            false
        } else super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without extras the action is null; an extras bundle lacking the key yields 0. Only
        // HANGUP and INCOMING are handled here, and other launch actions of a reused instance are
        // ignored.
        val action = intent.extras?.getInt("call-action-type")

        if (action == CallActionType.HANGUP) {
            sendCallAction(StateEvent.EndCallLocally)
            return
        }

        if (action == CallActionType.INCOMING) {
            // The call record is looked up by the callId read in onCreate, not by an id in the new
            // intent.
            val fireCall = ChatRepository.getInstance().getCallById(callId)
            if (fireCall != null) {
                sendCallAction(StateEvent.StartCall(fireCall, true))
            }
        }
    }

    /**
     * Runs once the bind from startCallService succeeds and sends the single CallAction matching
     * the launch action.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        if (CallingService::class.java.name == name.className) {
            callBinder = (service as CallingService.CallBinder)
            if (callAction == CallActionType.NEW_OUTGOING) {
                // A new outgoing call gets a fresh random id, and a missing phone number becomes
                // an empty string.
                var id = UUID.randomUUID().toString()
                var call = FireCall(
                    id,
                    currentUser,
                    1,
                    System.currentTimeMillis(),
                    phone ?: "",
                    isVideoCall(),
                    callType.value,
                    AppPrefs.getPhoneNumber()
                )
                sendCallAction(StateEvent.StartCall(call, false))
            } else if (callAction == CallActionType.CONNECT) {
                sendCallAction(StateEvent.RestoreState)
            } else if (callAction == CallActionType.HANGUP) {
                sendCallAction(StateEvent.EndCallLocally)
            } else if (callAction == CallActionType.INCOMING) {
                val fireCall = ChatRepository.getInstance().getCallById(callId)
                if (fireCall != null) {
                    sendCallAction(StateEvent.StartCall(fireCall, true))
                }
            } else if (callAction == CallActionType.CONNECT_WITH_SERVICE) {
                // Besides sending Connect through the binder, this case restarts the service with
                // the launch action and callId as extras.
                val service = Intent(this, CallingService::class.java)
                    .putExtra("call-action-type", CallActionType.CONNECT_WITH_SERVICE)
                    .putExtra("call-id", callId)
                this.startService(service)

                sendCallAction(StateEvent.RestoreState)
            }
        }
    }

    /**
     * Only a disconnect of CallingService clears the binder; later actions are then dropped by
     * sendCallAction.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        if (CallingService::class.java.name == name.className) {
            callBinder = null
        }
    }

    /**
     * The EventBus registration here pairs with the unregister in onStop, so view-state events
     * reach the screen only while it is started.
     */
    override fun onStart() {
        super.onStart()
        Log.e("Webrtc", "CallingActivity onStart")
        EventBus.getDefault().register(this)
        sendCallAction(StateEvent.ActivityStarted)
    }

    override fun onStop() {
        Log.e("Webrtc", "CallingActivity onStop")
        // Before stopping, the speakerphone is set from the mic-enabled flag, and video is turned
        // on when that flag is set. Stop is sent after super.onStop.
        callWrapper?.setSpeakerphone(callWrapper!!.isMicEnabled())
        if (callWrapper!!.isMicEnabled()) {
            callWrapper!!.toggleVideo(true)
        }
        super.onStop()
        sendCallAction(StateEvent.ActivityStopped)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Focus gains and losses are forwarded so the service can react to the screen being covered or
     * uncovered.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        sendCallAction(StateEvent.HoldChanged(hasFocus))
    }

    /**
     * Delivered on the main thread, so the view updates below need no runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateState(callingStates: ViewEvent) {
        when (callingStates) {
            is ViewEvent.SpeakerOff -> resetSpeakerButton()
            is ViewEvent.SpeakerOn -> setSpeakerButtonActive()

            is ViewEvent.ElapsedTick -> {
                // The status value is truncated to an Int before formatting.
                userStatus.text = FileUtils2.format(
                    callingStates.value.toInt()
                )
            }

            is ViewEvent.MuteChanged -> {
                // The button background and the controller's mute flag both follow the muted value
                // from the event.
                setButtonActive(micButton, !callingStates.muted)
                callWrapper!!.setMicMuted(callingStates.muted)
            }

            is ViewEvent.VideoCallStarted -> showVideoCallControls()

            is ViewEvent.CallStateChanged -> updateCallStatus(callingStates.state)

            is ViewEvent.CallAnswered -> {
                // Casting routes volume keys to the voice-call stream and switches to the
                // hangup-only buttons and the layout for the call type.
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
                setIncomingButtonsVisible(true)
                updateVideoLayout()
            }
            is ViewEvent.CallEnded -> endCall()
            is ViewEvent.TimerStarted -> setIncomingButtonsVisible(true)

            // The remaining states need no UI change here
            else -> {}
        }
    }

}
