/*
 * Kind of a call, stored as its int value in FireCall.type and passed in call intents and pushes.
 */
package calls

enum class CallType(val value: Int) {
    VOICE(1),
    VIDEO(2),
    CONFERENCE_VOICE(3),
    CONFERENCE_VIDEO(4);

    fun isGroupCall() = this == CONFERENCE_VOICE || this == CONFERENCE_VIDEO

    fun isVideo() = this == VIDEO || this == CONFERENCE_VIDEO

    companion object {
        @JvmStatic
        fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: VOICE
    }
}
