/*
 * Creates statuses of types 1, 2 and 3. Each gets a new ID from ContentLimits.getStatusReference
 * with its type, followed by push().getKey(), plus the current UID and the current time in milliseconds.
 * Each is saved through ChatRepository.saveRealmObject and then returned to the caller.
 */
package app.media;

import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.utils.MyApp;

import app.firebase.sync.CurrentUser;

import java.util.Date;

public abstract class StatusFactory {


    /**
     * creates and saves a status of type 1
     * @param statusString the status content
     * @return Status
     */
    public static Status createTextStatus(String statusString) {

        String statusId = ContentLimits.getStatusReference(1).push().getKey();

        // Both the parsed form and the raw statusString go into the Status, so the original text
        // is kept beside the parsed one.
        String parsedText = MediaUtils.parseText(statusString, false);

        Status status = new Status(statusId, CurrentUser.getCurrentUid(), new Date().getTime(), parsedText, null, statusString, 1);

        ChatRepository.getInstance().saveRealmObject(status);

        return status;
    }

    /**
     * create a status from a text status
     * @param textStatus TextStatus
     * @return Status
     */
    public static Status createStatusFromTextStatus(TextStatus textStatus) {

        String statusId = ContentLimits.getStatusReference(3).push().getKey();

        Status status = new Status(statusId, CurrentUser.getCurrentUid(), new Date().getTime(), textStatus, 3);


        // The TextStatus gets the same ID as its Status, set after the Status is built but before
        // the save, so both carry one ID.
        textStatus.setStatusId(statusId);

        ChatRepository.getInstance().saveRealmObject(status);

        return status;
    }


    /**
     * creates a media status
     * @param originalPath  the original path of the media file
     * @return Status
     */
    public static Status createMediaStatus(String originalPath) {

        String statusId = ContentLimits.getStatusReference(2).push().getKey();
        String parsedText = MediaUtils.parseMedia(originalPath);


        // The size is read from originalPath when the status is created and is stored with it.
        long fileSize = FileUtils2.getFileSize(MyApp.getContext(), originalPath);

        Status status = new Status(statusId, CurrentUser.getCurrentUid(), new Date().getTime(), parsedText, null, originalPath, 2, fileSize);

        ChatRepository.getInstance().saveRealmObject(status);

        return status;
    }
}
