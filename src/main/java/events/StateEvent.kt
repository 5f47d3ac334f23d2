/*
 * Actions the call screen sends to CallingService through its binder (CallBinder.handleStateEvent).
 */
package events

import com.devlomi.fireapp.model.realms.FireCall

sealed class StateEvent {
    // starts a call (outgoing) or takes over an incoming one (isAnswered)
    class StartCall(val fireCall: FireCall, val isAnswered: Boolean) : StateEvent()
    object AnswerCall : StateEvent()
    object RejectCall : StateEvent()
    object EndCallLocally : StateEvent()
    object ToggleSpeaker : StateEvent()
    object ToggleVideo : StateEvent()
    object FlipCamera : StateEvent()
    object ScreenCastStart : StateEvent()
    object StopRingback : StateEvent()
    object ActivityStarted : StateEvent()
    object ActivityStopped : StateEvent()
    class HoldChanged(val hold: Boolean) : StateEvent()
    object RestoreState : StateEvent()
}
