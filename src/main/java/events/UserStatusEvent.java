/*
 * Posted by MainActivity on the EventBus when the user's state event is false (see
 * MainActivity.onUserStateChanged); it carries nothing.
 */
package events;

public class UserStatusEvent {
}
