/*
 * Why a call ended, as CallController reports it to its CallStateListener and the calling service
 * records it.
 */
package calls

enum class CallEndReason {
    LOCAL_HUNG_UP,
    LOCAL_REJECTED,
    REMOTE_HUNG_UP,
    REMOTE_REJECTED,
    NO_ANSWER,
    ERROR
}
