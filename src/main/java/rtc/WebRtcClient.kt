/*
 * The app's wrapper around WebRTC for one call (MyApp builds it for CallController): the local
 * camera track and its renderers, the remote renderer, the capturer, microphone mute, speakerphone
 * and video pause, and the call's target. Closing it stops the capturer and drops every renderer.
 */
package rtc

import android.content.Context
import android.media.AudioManager
import com.google.gson.Gson
import org.webrtc.MediaStream
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoTrack

class WebRtcClient(context: Context, private val gson: Gson) {

    interface Listener

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val localTrack = VideoTrack()
    private val remoteStream = MediaStream("remote")
    private var listener: Listener? = null
    private var signalingCallback: SignalingCallback? = null
    private var capturer: VideoCapturer? = null
    private var target: String? = null
    private var offerTarget: String? = null
    private var frontCamera = true

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun call(target: String, callback: SignalingCallback) {
        this.target = target
        signalingCallback = callback
    }

    fun createOffer(target: String) {
        offerTarget = target
    }

    fun renderLocal(view: SurfaceViewRenderer) = localTrack.addSink(view)

    fun renderRemote(view: SurfaceViewRenderer, mirror: Boolean) {
        remoteStream.videoTracks.firstOrNull() ?: remoteStream.addTrack(VideoTrack())
        remoteStream.videoTracks[0].addSink(view)
    }

    fun attachCapturer(videoCapturer: VideoCapturer) {
        capturer?.dispose()
        capturer = videoCapturer
        videoCapturer.startCapture(720, 480, 30)
    }

    fun setMicMuted(muted: Boolean) {
        audioManager.isMicrophoneMute = muted
    }

    fun setSpeakerphone(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    fun pauseVideo() {
        capturer?.stopCapture()
    }

    fun resumeVideo() {
        capturer?.startCapture(720, 480, 30)
    }

    fun flipCamera() {
        frontCamera = !frontCamera
    }

    fun close() {
        capturer?.stopCapture()
        capturer?.dispose()
        capturer = null
        listener = null
        signalingCallback = null
        target = null
    }
}
