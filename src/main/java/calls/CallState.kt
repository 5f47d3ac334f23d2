/*
 * State of the current call as CallingService reports it to the call screen.
 */
package calls

enum class CallState {
    NONE,
    INITIATING,
    CONNECTING,
    CONNECTED,
    FAILED,
    RECONNECTING,
    ANSWERED
}
