/*
 * Posted on the EventBus by ChatRepository when the signed-in user is a member of the group again
 * (isActive true) or was removed from it (false), so an open screen can update.
 */
package events;

public class GroupAdminEvent {
    public final String groupId;
    public final boolean isActive;

    public GroupAdminEvent(String groupId, boolean isActive) {
        this.groupId = groupId;
        this.isActive = isActive;
    }
}
