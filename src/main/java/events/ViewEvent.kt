/*
 * View states CallingService posts on the EventBus for the call screen.
 */
package events

import calls.CallEndReason
import calls.CallState

sealed class ViewEvent {
    object SpeakerOn : ViewEvent()
    object SpeakerOff : ViewEvent()
    object VideoOn : ViewEvent()
    object VideoOff : ViewEvent()
    object VideoCallStarted : ViewEvent()
    object CallAnswered : ViewEvent()
    object TimerStarted : ViewEvent()
    // seconds since the call was answered
    class ElapsedTick(val value: Long) : ViewEvent()
    class MuteChanged(val muted: Boolean) : ViewEvent()
    class TrackDisabled(val track: Int) : ViewEvent()
    class TrackStateChanged(val track: Int, val enabled: Boolean) : ViewEvent()
    class CallStateChanged(val state: CallState) : ViewEvent()
    class CallEnded(val reason: CallEndReason) : ViewEvent()
}
