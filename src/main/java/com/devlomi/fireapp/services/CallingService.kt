/*
 * Runs a voice or video call as an Android bound service. It is started with intents built by
 * createIntent for incoming or declined calls, and the bound screen drives it through
 * CallBinder.handleStateEvent. Call state and the speaker, mute, video and per-track flags are
 * kept in fields here and reach the screen only as ViewEvents through postViewEvent, so
 * RestoreState can replay them to a newly attached screen. setCallInfo attaches the shared call
 * controller, shows the foreground notification and starts signaling. Every end path (local,
 * remote, error, no answer or controller event) reaches stopCall, which resets fields, disposes
 * subscriptions, records the duration and stops the service.
 */
package com.devlomi.fireapp.services

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.projection.MediaProjection
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import audio.DrawableTinter
import calls.CallEndReason
import calls.CallState
import calls.CallType
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import events.StateEvent
import events.ViewEvent
import app.media.AudioDeviceUtils
import app.media.CallActionType
import app.media.ChatRepository
import app.media.LogoutHelper
import app.media.ProximityWakeLock
import helpers.RingtonePlayer
import app.media.ServiceLauncher
import java.util.concurrent.TimeUnit
import org.webrtc.ScreenCapturerAndroid
import app.firebase.sync.CallRemoteDataSource
import app.firebase.sync.CurrentUser
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import rtc.RtcAudioManager
import webrtc.CallController

/**
 * The service is itself the proximity, audio-focus and call-controller listener, so `this` is what
 * gets passed to ProximityWakeLock, requestAudioFocus and callController.setListener.
 */
class CallingService : Service(), ProximityWakeLock.ProximityListener, AudioManager.OnAudioFocusChangeListener,
    CallController.CallStateListener {

    private val binder = CallBinder()
    /**
     * Collects the signaling and timer subscriptions so that stopCall can dispose all of them in
     * one step.
     */
    private val disposables = CompositeDisposable()
    private val signaling = CallRemoteDataSource()
    private var callbacks = CurrentUser()

    /**
     * Stored only by startForegroundNotification and reused when screen casting restarts the
     * foreground service; notificationId -1 means no id has been allocated yet.
     */
    private var notification: Notification? = null
    private var notificationId = -1

    /**
     * video is set only by setCallInfo for a video call and gates the track-state replay; videoOn
     * follows ToggleVideo and is cleared in stopCall.
     */
    private var video = false
    private var hold = false
    private var speakerOn = false
    private var muted = false
    private var videoOn = false

    /**
     * Set by the INCOMING intent, derived from direction 4 on DECLINE, and overwritten by
     * setCallInfo; it is passed to every end signal.
     */
    private var incoming = false

    /**
     * Set only on the answered path of setCallInfo; RestoreState needs it together with incoming
     * before it repeats CallAnswered.
     */
    private var answered = false
    private var callState = CallState.NONE
    private var callerPhone: String? = ""

    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * The call that end signals, the duration record and the notifications refer to; when it is
     * null, those steps are skipped.
     */
    private var currentCall: FireCall? = null
    private var inCall = false

    private lateinit var rtcAudioManager: RtcAudioManager

    private var audioManager: AudioManager? = null
    private var rtcClient: ProximityWakeLock? = null

    private var ringtonePlayer: RingtonePlayer? = null

    /**
     * A null value means not started: the start methods check for null so that repeated calls
     * don't stack subscriptions, and stopCall disposes both and nulls them.
     */
    private var tickSubscription: Disposable? = null
    private var timeoutSubscription: Disposable? = null

    /**
     * Saved as the call duration in stopCall and then reset to 0; timeoutSeconds is passed with
     * TimeUnit.SECONDS in startTimeout.
     */
    private var elapsedSeconds: Long = 0
    private val timeoutSeconds: Long = 30

    /**
     * Maps a track key to whether it is enabled, for replay to the screen; while
     * pendingTrackStates is non-empty, an answered setCallInfo does not mark the call ANSWERED or
     * start the timer. stopCall clears both.
     */
    private var trackStates = hashMapOf<Int, Boolean>()
    private val pendingTrackStates = hashMapOf<Int, Boolean>()

    companion object {

        // Static and read when ScreenCastStart builds the screen capturer, so it must be set
        // before that event arrives.
        var launchIntent: Intent? = null

        // Static; it receives every elapsed tick, and onEndCall is called before the CallEnded
        // view event is posted.
        var callListener: CallListener? = null

        // Readable from anywhere but written only by setCallInfo, from properUserName; stopCall
        // does not clear it, so it keeps the last caller's name.
        var callerName: String? = null
            private set

        // Packs the call into extras. In onStartCommand only call-action-type and call-id are
        // read, for example actionType CallActionType.INCOMING together with the call id.
        fun createIntent(context: Context, fireCall: FireCall, actionType: Int) =
            Intent(context, CallingService::class.java).apply {
                val callType = CallType.fromValue(fireCall.type)
                putExtra("call-type", callType.value)
                putExtra("call-direction", fireCall.direction)
                putExtra("call-id", fireCall.callId)
                putExtra("uid", fireCall.user.uid)
                putExtra("phone", fireCall.phoneNumber)
                putExtra("is_video", fireCall.isVideo)
                putExtra("call-action-type", actionType)
            }
    }

    /**
     * onBind returns this binder, and the bound component calls handleStateEvent on it to act
     * directly on the service fields.
     */
    inner class CallBinder : Binder() {

        /**
         * Passed to the screen capturer; when the projection stops, it only writes a log line.
         */
        private inner class ScreenCastStopCallback : MediaProjection.Callback() {
            override fun onStop() {
                super.onStop()
                Log.d("permissions", "onStop: permission of screen casting is stopped")
            }
        }

        /**
         * Maps each StateEvent to a change of service state and echoes the result as ViewEvents;
         * event types not listed here fall into the empty else branch.
         */
        fun handleStateEvent(stateEvent: StateEvent) {
            when (stateEvent) {
                is StateEvent.StartCall -> {
                    setCallInfo(stateEvent.fireCall, stateEvent.isAnswered)
                }

                is StateEvent.ToggleSpeaker -> {
                    // The flag is toggled first and then reported, so the posted event always
                    // matches the new speakerOn value.
                    setSpeakerOn(!speakerOn)
                    if (speakerOn) {
                        postViewEvent(ViewEvent.SpeakerOn)
                    } else {
                        postViewEvent(ViewEvent.SpeakerOff)
                    }
                }
                is StateEvent.ToggleVideo -> {
                    videoOn = !videoOn
                    if (videoOn) postViewEvent(ViewEvent.VideoOn) else postViewEvent(ViewEvent.VideoOff)
                }

                is StateEvent.EndCallLocally -> {
                    // The remote side is told first; sendCallEndSignal sends nothing for
                    // conference calls, and the local teardown follows through endCall.
                    currentCall?.let {
                        sendCallEndSignal(it.callId, it.user.uid, incoming)
                    }
                    endCall(CallEndReason.LOCAL_HUNG_UP)
                }

                is StateEvent.ActivityStarted -> {
                    MyApp.callActivityStarted()
                    // For a video call, each known track is posted as TrackDisabled followed by
                    // TrackStateChanged with its flag; for example, {1: true} posts
                    // TrackDisabled(1) and then TrackStateChanged(1, true).
                    if (video) {
                        // re-send the known track states to the screen
                        for (key in trackStates.keys) {
                            val enabled = trackStates[key]
                            if (enabled != null) {
                                postViewEvent(ViewEvent.TrackDisabled(key))
                                postViewEvent(ViewEvent.TrackStateChanged(key, enabled))
                            }
                        }
                    }
                }

                is StateEvent.ActivityStopped -> {
                    MyApp.callActivityStopped()
                    if (video) {
                        for (key in trackStates.keys) {
                            trackStates[key]
                        }
                    }
                }

                is StateEvent.HoldChanged -> {
                    // With hold true, updateSpeakerRouting may start proximity listening, and
                    // onNear acquires the wake lock only while hold is true; with hold false,
                    // listening stops and the wake lock is released.
                    hold = stateEvent.hold
                    if (hold) updateSpeakerRouting() else stopRtcAudio()
                }

                is StateEvent.ScreenCastStart -> {

                    // Android 10+: switch the foreground service to the media projection type
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Restarts the foreground service with the same id and the stored
                        // notification under the media projection type; this is skipped when
                        // setCallInfo has not stored a notification yet.
                        getNotification()?.let {
                            this@CallingService.startForeground(
                                notificationId,
                                it,
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                            )
                        }
                    }
                    // Screen casting forces the speakerphone and the microphone on, and the
                    // capturer is built from the static launchIntent.
                    MyApp.getApp().getMainRepository().apply {
                        setSpeakerphone(true)
                        attachCapturer(ScreenCapturerAndroid(launchIntent, ScreenCastStopCallback()))
                        setMicEnabled(true)
                    }
                }

                is StateEvent.AnswerCall -> {
                    // Uses the call that the INCOMING intent loaded and runs setCallInfo on its
                    // answered path; nothing happens if no call is loaded.
                    currentCall?.let {
                        setCallInfo(it, true)
                    }
                }

                is StateEvent.RejectCall -> {
                    hangUpLocally()
                }

                is StateEvent.StopRingback -> {
                    // Only an outgoing call stops the player here, so an incoming ringtone keeps
                    // playing.
                    if (!incoming) {
                        getRingtonePlayer()?.stop()
                    }
                }

                is StateEvent.RestoreState -> {
                    // Replays the full screen state in a fixed order: call state, answer, video,
                    // speaker, mute, then tracks. Disabled tracks get TrackDisabled before
                    // TrackStateChanged(false); enabled tracks get only TrackStateChanged(true).
                    postViewEvent(ViewEvent.CallStateChanged(callState))
                    if (incoming && answered) {
                        postViewEvent(ViewEvent.CallAnswered)
                    }
                    if (videoOn) {
                        postViewEvent(ViewEvent.VideoCallStarted)
                        postViewEvent(ViewEvent.VideoOn)
                    } else {
                        postViewEvent(ViewEvent.VideoOff)
                    }
                    if (speakerOn) {
                        postViewEvent(ViewEvent.SpeakerOn)
                    } else {
                        postViewEvent(ViewEvent.SpeakerOff)
                    }
                    postViewEvent(ViewEvent.MuteChanged(muted))
                    for (key in trackStates.keys) {
                        if (trackStates[key] == false) {
                            postViewEvent(ViewEvent.TrackDisabled(key))
                            postViewEvent(ViewEvent.TrackStateChanged(key, false))
                            continue
                        }
                        postViewEvent(ViewEvent.TrackStateChanged(key, true))
                    }
                }

                else -> {

                }
            }
        }

    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // The audio manager defaults to the speakerphone, and the system AudioManager it wraps is
        // reused for focus, ringer mode and SCO.
        rtcAudioManager = RtcAudioManager.create(this)
        rtcAudioManager.setDefaultDevice(RtcAudioManager.Device.SPEAKER_PHONE)
        audioManager = rtcAudioManager.audioManager
        // Gets this service as both its context and its near/far listener.
        rtcClient = ProximityWakeLock(this, this)
        ringtonePlayer = MyApp.getApp().getComponent().ringtonePlayer
    }

    override fun onDestroy() {
        Log.e("Webrtc", "CallingService onDestroy")
        // Runs the same teardown as every other end path, without a CallEnded event or an end
        // signal.
        stopCall()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        // Only intents built by createIntent carry this extra, so other start intents do nothing.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        if (intent.hasExtra("call-action-type")) {
            val type = intent.getIntExtra("call-action-type", -1)
            val id = intent.getStringExtra("call-id")
            if (type == CallActionType.INCOMING) {
                // If the call record is missing, the method returns before any foreground start or
                // state change.
                val call = ChatRepository.getInstance().getCallById(id) ?: return START_NOT_STICKY
                currentCall = call
                incoming = true
                // The id is created once, so startForeground and later notifications for this call
                // share it and replace one another.
                val notification = LogoutHelper(this).buildIncomingNotification(call, getOrCreateNotificationId())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(
                        getOrCreateNotificationId(), notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                } else {
                    startForeground(getOrCreateNotificationId(), notification)
                }
                // Relies on onCreate having set audioManager. Focus is requested only in normal
                // ringer mode, so silent or vibrate mode does not take focus.
                if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                }
                // An unanswered incoming call ends with NO_ANSWER unless startCallTimer disposes
                // this timeout first.
                startTimeout()
                // Conference calls do not watch for a remote rejection.
                if (!call.isConferenceCall) {
                        signaling.observeCallEnd(call.callId, call.user.uid, incoming)
                            .subscribe(
                                {
                                    onRemoteRejected(it)
                                },
                                { e ->
                                    ignoreRejectError(e)
                                }
                            ).addTo(
                        disposables
                    )
                }
            } else if (type == CallActionType.DECLINE) {
                // DECLINE can arrive in a fresh instance before any INCOMING intent, so the call
                // is loaded by id and direction 4 sets incoming.
                if (currentCall == null) {
                    currentCall = ChatRepository.getInstance().getCallById(id)
                    incoming = currentCall?.direction == 4
                }
                hangUpLocally()

            }

        }

        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.e("Webrtc", "CallingService onTaskRemoved")
        super.onTaskRemoved(rootIntent)
        // Removing the app's task ends the call locally through stopCall only.
        stopCall()
    }

    override fun onAudioFocusChange(focusChange: Int) {
    }

    override fun onNear() {
        // The wake lock is taken only while hold is true, and onFar always releases it.
        if (hold) rtcClient?.acquireWakeLock()
    }

    override fun onFar() {
        rtcClient?.releaseWakeLock()
    }

    override fun onCallEvent(reason: CallEndReason) {
        // The controller's end reason is handled like a local end: the remote side is signaled
        // first and then the call is torn down.
        currentCall?.let {
            sendCallEndSignal(it.callId, it.user.uid, incoming)
        }
        endCall(reason)
    }


    fun endCall(reason: CallEndReason) {
        // The listener and the screen learn the reason before stopCall broadcasts the finish and
        // stops the service.
        callListener?.onEndCall()
        Log.e("Webrtc", "CallingService endCall Reason: $reason")
        postViewEvent(ViewEvent.CallEnded(reason))
        stopCall()
    }


    fun getNotification() = notification

    fun getRingtonePlayer() = ringtonePlayer

    fun postViewEvent(viewEvent: ViewEvent) {
        // Every screen update passes through this one call.
        EventBus.getDefault().post(viewEvent)
    }

    fun setSpeakerOn(enable: Boolean) {
        speakerOn = enable
        // true stops proximity listening and releases the wake lock; false lets
        // updateSpeakerRouting restart listening for a voice call on the earpiece.
        if (enable) {
            stopRtcAudio()
            rtcAudioManager.setDefaultDevice(RtcAudioManager.Device.SPEAKER_PHONE)
        } else {
            updateSpeakerRouting()
            rtcAudioManager.setDefaultDevice(RtcAudioManager.Device.EARPIECE)
        }
    }

    /**
     * Starts or answers a call. It attaches the controller, and when answered it sends the offer
     * and may start the timer. It then shows the foreground notification, and when unanswered it
     * plays the ringtone and starts signaling.
     */
    fun setCallInfo(fireCall: FireCall, answered: Boolean) {
        callerName = fireCall.user.properUserName
        val app = MyApp.getApp()
        app.getMainRepository().listener = this
        app.getMainRepository().remoteUser = fireCall
        app.getMainRepository().setTarget(fireCall.user.uid)
        MyApp.markCallActive()
        currentCall = fireCall
        incoming = answered
        setCallState(CallState.INITIATING)
        callerPhone = fireCall.callerPhone
        if (answered) {
            app.getMainRepository().sendOffer()
            this.answered = true
            if (pendingTrackStates.isEmpty()) {
                setCallState(CallState.ANSWERED)
                // Errors thrown by startCallTimer are swallowed so that the rest of the setup
                // still runs.
                try {
                    startCallTimer()
                } catch (e: Exception) {

                }
            }
        }
        // Video calls turn video on and post VideoCallStarted; speakerOn is copied from isVideo,
        // so a voice call starts on the earpiece. This sets the field directly without calling
        // setSpeakerOn.
        if (fireCall.isVideo) {
            videoOn = true
            video = true
            prepareVideo()
            postViewEvent(ViewEvent.VideoCallStarted)
        }
        speakerOn = fireCall.isVideo

        startForegroundNotification()

        // Unanswered calls play the ringtone player; answered calls cancel the notification
        // through LogoutHelper.cancel.
        if (!answered) {
            ringtonePlayer?.play()
        } else {
            val logoutHelper = LogoutHelper(this)
            logoutHelper.cancel()
        }

        if (!answered) {
            // Either signaling failure ends the call with ERROR. Only one-to-one calls watch for a
            // remote hang-up, using the answered flag as the direction, and for the callee's answer.
            if (fireCall.isConferenceCall) {
                signaling.startGroupCall(fireCall, fireCall.user.uid)
                        .subscribe({}, {
                            onSignalError(it)
                        }).addTo(
                    disposables
                )
            } else {
                signaling.startCall(fireCall, fireCall.user.uid)
                        .subscribe({}, {
                            onSignalFailure(it)
                        }).addTo(
                    disposables
                )

                //listens for remote rejection or hang up
                signaling.observeCallEnd(fireCall.callId, fireCall.user.uid, answered)
                        .subscribe(
                            {
                                onRemoteHangUp(it)
                            },
                            { e ->
                                ignoreHangUpError(e)
                            }
                        ).addTo(
                    disposables
                )

                signaling.observeCallAnswered(fireCall.callId, fireCall.user.uid)
                        .subscribe({ onRemoteAnswered(it) }, { e -> ignoreHangUpError(e) })
                        .addTo(disposables)
            }
        }

    }

    /**
     * Posts LOCAL_REJECTED first. Conference calls are declined through ServiceLauncher and other
     * calls get an end signal; the teardown runs even when there is no call.
     */
    private fun hangUpLocally() {
        currentCall?.let { call ->
            postViewEvent(ViewEvent.CallEnded(CallEndReason.LOCAL_REJECTED))
            if (call.isConferenceCall) {
                ServiceLauncher.declineGroupCall(this, call.callId, call.user.uid)
            } else {
                sendCallEndSignal(call.callId, call.user.uid, incoming)
            }
        }
        stopCall()
    }


    /**
     * Full teardown. It detaches the controller, clears track and call state and the incoming-call
     * flag, stops sound, audio focus and proximity, records the duration, cancels the notification,
     * resets the id and subscriptions, then closes the screen and stops the service.
     */
    private fun stopCall() {
        Log.e("Webrtc", "stopping the CallingService stop() ")
        val app = MyApp.getApp()
        app.getMainRepository().listener = null
        trackStates.clear()
        pendingTrackStates.clear()
        setCallState(CallState.NONE)
        videoOn = false
        app.disposeMainRepository()
        setInCall(false)
        // the next incoming call rings again (IncomingCallManager sets the flag)
        MyApp.setChatMuted(false)
        ringtonePlayer?.stop()
        setBluetoothSco(false)

        // Abandons the focus with the stored request that requestAudioFocus returned.
        audioManager?.let { DrawableTinter.abandonAudioFocus(it, this, audioFocusRequest) }
        stopRtcAudio()
        //record call duration
        currentCall?.let {
            // elapsedSeconds is written before it is reset to 0 below.
            ChatRepository.getInstance().setCallDuration(it.callId, elapsedSeconds.toInt())
        }
        // the teardown that onDestroy runs again leaves the saved length alone
        currentCall = null

        val logoutHelper = LogoutHelper(this)
        logoutHelper.cancel()

        // Resetting the id makes the next call allocate a fresh notification id.
        notificationId = -1

        tickSubscription?.dispose()
        timeoutSubscription?.dispose()

        tickSubscription = null
        timeoutSubscription = null
        elapsedSeconds = 0

        disposables.clear()

        // The broadcast tells the calling screen to finish; stopForeground(true) also removes the
        // ongoing notification.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("finish_calling_activity"))
        stopForeground(true)
        stopSelf()

    }

    private fun sendCallEndSignal(callId: String, uid: String, incoming: Boolean) {
        // currentCall is used only for the conference check, and the ids come from the arguments;
        // with no current call, nothing is sent.
        currentCall?.let {
            if (it.isConferenceCall) return
            ServiceLauncher.endCall(this, callId, uid, incoming)
        }
    }


    private fun setCallState(callState: CallState) {
        // Every state change is mirrored to the screen right away.
        this.callState = callState
        postViewEvent(ViewEvent.CallStateChanged(callState))
    }

    private fun requestAudioFocus(audioFocusStream: Int) {
        // The returned request is kept so that stopCall can abandon the same focus.
        audioFocusRequest = audioManager?.let { audioManager ->
            DrawableTinter.requestAudioFocus(
                audioManager,
                this,
                audioFocusStream,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
    }

    private fun setBluetoothSco(enable: Boolean) {
        // Enabling sets MODE_NORMAL before turning SCO on and then switches to MODE_IN_CALL;
        // disabling turns SCO off and returns to MODE_NORMAL.
        if (enable) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.isBluetoothScoOn = true
            audioManager?.startBluetoothSco()
            audioManager?.mode = AudioManager.MODE_IN_CALL
        } else {
            audioManager?.isBluetoothScoOn = false
            audioManager?.stopBluetoothSco()
            audioManager?.mode = AudioManager.MODE_NORMAL
        }
    }

    private fun setInCall(inCall: Boolean) {
        // Mirrors the flag to MyApp.setCallActive so that the app-wide call state matches.
        this.inCall = inCall
        if (inCall) MyApp.markCallActive() else MyApp.markCallInactive()
    }


    private fun stopRtcAudio() {
        rtcClient?.stopListening()
        rtcClient?.releaseWakeLock()
    }

    // the proximity sensor is only used for voice calls on the earpiece
    private fun updateSpeakerRouting() {
        val call = currentCall
        if (call != null && call.isVideo) return
        // Listening starts only when no external audio device is connected and the speaker is off;
        // for example, with a wired headset it is skipped.
        if (!AudioDeviceUtils.isExternalAudioDeviceConnected(audioManager) && !speakerOn) {
            rtcClient?.startListening()
        }
    }

    private fun prepareVideo() {
    }


    private fun startForegroundNotification() {
        // Marks the call active even when there is no current call. With a call, it posts the
        // microphone-type foreground notification, saves the call and requests voice-call focus.
        setInCall(true)
        currentCall?.let { call ->
            val id = getOrCreateNotificationId()
            val logoutHelper = LogoutHelper(this)
            val notification = logoutHelper.buildNotification(call, id)
            this.notification = notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(id, notification)
            }
            ChatRepository.getInstance().saveRealmObject(call)
            requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
        }
    }

    private fun getOrCreateNotificationId(): Int {
        // Allocates lazily: the first call creates an id and later calls reuse it until stopCall
        // sets -1 again.
        if (notificationId == -1) {
            notificationId = LogoutHelper.createNotificationId()
        }
        return notificationId
    }

    private fun startCallTimer() {
        // Cancels the no-answer timeout first. The tick subscription is created only once, and
        // each tick is kept as elapsedSeconds and goes to callListener and then to the screen.
        timeoutSubscription?.dispose()
        postViewEvent(ViewEvent.TimerStarted)
        if (tickSubscription == null) {
            tickSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                    .subscribe(
                        { tick ->
                            elapsedSeconds = tick
                            callListener?.onElapsedTick(tick)
                            postViewEvent(ViewEvent.ElapsedTick(tick))
                        },
                        { ignoreStartTimerError(it) }
                    ).addTo(
                disposables
            )
        }
        // Stops the ringtone and marks the call active. A call with direction 4 is also marked
        // answered through signaling and in the repository, and its notification is rebuilt under
        // the same id.
        ringtonePlayer?.stop()
        setInCall(true)
        currentCall?.let { call ->
            if (call.direction == 4) {
                signaling.setCallAnswered(call.callId, call.user.uid, true)
                ChatRepository.getInstance().setCallState(call.callId)
                //update the notification now that the call has been answered
                val logoutHelper = LogoutHelper(this)
                val notification = logoutHelper.buildNotification(call, getOrCreateNotificationId())
                logoutHelper.notify(getOrCreateNotificationId(), notification)

            }
        }

    }

    private fun startTimeout() {
        // Created only once. Its success callback ends the call as unanswered and its errors are
        // ignored; startCallTimer disposes it when the call is answered.
        if (timeoutSubscription == null) {
            timeoutSubscription = Completable.complete()
                    .delay(timeoutSeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { endCallNoAnswer() },
                        { ignoreTimeoutError(it) }
                    ).addTo(
                disposables
            )
        }
    }


    private fun endCallNoAnswer() {
        // The remote side is told first, then the call ends with NO_ANSWER.
        currentCall?.let {
            sendCallEndSignal(it.callId, it.user.uid, incoming)
        }
        endCall(CallEndReason.NO_ANSWER)

    }


    private fun ignoreTimeoutError(throwable: Throwable) {

    }

    private fun ignoreStartTimerError(throwable: Throwable) {}

    private fun ignoreRejectError(throwable: Throwable) {

    }

    private fun ignoreHangUpError(throwable: Throwable) {

    }

    private fun onSignalError(throwable: Throwable) {
        endCall(CallEndReason.ERROR)

    }

    private fun onSignalFailure(throwable: Throwable) {
        endCall(CallEndReason.ERROR)

    }

    private fun onRemoteHangUp(dataSnapshot: DataSnapshot) {
        // Ends the call only when c() returns true on the snapshot; other snapshots are ignored.
        if (dataSnapshot.exists()) {
            Log.e("Webrtc", "CallingService callManager HangUp")
            endCall(CallEndReason.REMOTE_HUNG_UP)
        }

    }

    private fun onRemoteAnswered(dataSnapshot: DataSnapshot) {
        // The callee's answered record: the call is answered and its time starts counting.
        if (dataSnapshot.exists()) {
            setCallState(CallState.ANSWERED)
            startCallTimer()
        }
    }

    private fun onRemoteRejected(dataSnapshot: DataSnapshot) {
        // Same check as onRemoteHangUp, but the call ends with REMOTE_REJECTED; this handler is
        // used for incoming calls.
        if (dataSnapshot.exists()) {
            endCall(CallEndReason.REMOTE_REJECTED)
        }

    }


    /**
     * Set through the companion's callListener; ticks arrive as Long values, and onEndCall is
     * called at the start of endCall.
     */
    interface CallListener {
        fun onElapsedTick(integer: Long)
        fun onEndCall()
    }
}
