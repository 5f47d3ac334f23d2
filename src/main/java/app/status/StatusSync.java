/*
 * Local bookkeeping after one of the user's own statuses is published: the owner has seen their
 * own status, so it is marked seen in the local store and counts as seen in the status list.
 */
package app.status;

import app.media.ChatRepository;

public class StatusSync {

    public static void onStatusUploaded(String userId, String statusId) {
        ChatRepository repository = ChatRepository.getInstance();
        repository.markStatusSeen(statusId);
        repository.markStatusesAsSeen(userId);
    }
}
