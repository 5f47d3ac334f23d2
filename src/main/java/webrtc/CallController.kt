/*
 * Drives one WebRTC call and forwards camera, video, mic, speaker and rendering controls to the
 * WebRTC client. It keeps local flags for mic, speaker and video state that the getters report.
 * Calling a user registers this controller as the client's listener. setTarget must be called
 * before sendOffer. Where a local view goes depends on the stored connection state: once connected
 * it is added to the media stream's video track, and otherwise the client renders it.
 */
package webrtc

import calls.CallEndReason
import com.devlomi.fireapp.model.realms.FireCall
import com.google.gson.Gson
import firebase.FirebaseClient
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import rtc.SignalingCallback
import rtc.WebRtcClient

class CallController(
    private val firebaseClient: FirebaseClient,
    private val webRTCClient: WebRtcClient,
    private val gson: Gson
) : WebRtcClient.Listener {

    interface CallStateListener {
        fun onCallEvent(callEndReason: CallEndReason)
    }

    private lateinit var mediaStream: MediaStream
    private lateinit var remoteRenderer: SurfaceViewRenderer
    var listener: CallStateListener? = null
    private var target: String? = null

    //set once an offer has been sent
    private var dataSourcesInitialized = false

    //speaker enabled by default
    private var isSpeakerEnabled = true

    //mic enabled by default
    private var isMicEnabled = true

    private var isMicMutedEnabled = false

    //video is enabled by default
    private var isVideoPaused = false

    var remoteUser: FireCall? = null

    private var connectionState = PeerConnection.PeerConnectionState.CONNECTING

    fun isMicMuted(): Boolean {
        return isMicMutedEnabled
    }

    /**
     * Keeps the local flag and the client's mute state in step.
     */
    fun setMicMuted(micMuted: Boolean) {
        isMicMutedEnabled = micMuted
        webRTCClient.setMicMuted(micMuted)
    }

    fun isSpeakerEnabled(): Boolean {
        return isSpeakerEnabled
    }

    /**
     * Unlike setMicMuted, this changes only the stored flag, and the client is not told.
     */
    fun setSpeakerEnabled(speakerEnabled: Boolean) {
        isSpeakerEnabled = speakerEnabled
    }

    fun isMicEnabled(): Boolean {
        return isMicEnabled
    }

    fun setMicEnabled(micEnabled: Boolean) {
        isMicEnabled = micEnabled
    }

    fun getConnectionState(): PeerConnection.PeerConnectionState {
        return connectionState
    }

    fun isVideoPaused(): Boolean {
        return isVideoPaused
    }

    /**
     * Changes only the stored flag; use toggleVideo to also pause or resume the client's video.
     */
    fun setVideoPaused(videoPaused: Boolean) {
        isVideoPaused = videoPaused
    }

    fun startListening() {
        firebaseClient.addListener(object : FirebaseClient.Listener {

        })
    }


    fun attachRemoteRenderer(view: SurfaceViewRenderer, mirror: Boolean) {

        webRTCClient.renderRemote(view, mirror)

    }

    fun setLocalRenderer(view: SurfaceViewRenderer) {


        // When connected, mediaStream must already be initialized and hold at least one video
        // track, or this access throws.
        if (connectionState == PeerConnection.PeerConnectionState.CONNECTED) {

            mediaStream.videoTracks[0].addSink(view)
            return
        }

        // When not connected, the client renders the view, and the view is also stored in
        // remoteRenderer.
        webRTCClient.renderLocal(view)
        this.remoteRenderer = view


    }

    fun callUser(username: String) {
        // The listener is registered before calling, so client callbacks during the call reach
        // this controller.
        webRTCClient.setListener(this)
        webRTCClient.call(username, object : SignalingCallback{

        })
    }


    fun attachCapturer(videoCapturer: VideoCapturer) {
        webRTCClient.attachCapturer(videoCapturer)
    }

    fun sendOffer() {

        // The flag is set before the offer is created; if target was never set, target!! throws
        // NullPointerException.
        dataSourcesInitialized = true
        webRTCClient.createOffer(target!!)
    }

    fun flipCamera() {
        webRTCClient.flipCamera()
    }

    fun toggleVideo(isEnabled: Boolean) {
        // A true argument means paused: the flag stores true and the client pauses its video.
        isVideoPaused = isEnabled

        if (isEnabled)
            webRTCClient.pauseVideo()
        else
            webRTCClient.resumeVideo()

    }

    fun setSpeakerphone(newState: Boolean) {
        // The stored speaker flag follows the requested state, setSpeakerphone(true) leaves
        // isMicEnabled false, and the client routes audio.
        isSpeakerEnabled = newState
        isMicEnabled = !newState
        webRTCClient.setSpeakerphone(newState)
    }

    /**
     * Starts or stops the attached (screen) capturer.
     */
    fun toggleScreenCapture(isEnabled: Boolean) {
        if (isEnabled) webRTCClient.resumeVideo() else webRTCClient.pauseVideo()
    }

    fun setTarget(target: String) {
        this.target = target
    }

    fun disconnect() {
        webRTCClient.close()
    }
}
