/*
 * The one-line summary of a status shown above a reply to it: a text status's own text, or
 * "Photo"/"Video" with the icon of that type (-1: no icon). Used through INSTANCE.
 */
package helpers;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.utils.MyApp;

public class StatusInfoFormatter {
    public static final StatusInfoFormatter INSTANCE = new StatusInfoFormatter();

    private StatusInfoFormatter() {
    }

    public String getStatusText(Status status) {
        if (status.getType() == 3) {
            return status.getTextStatus() == null ? "" : status.getTextStatus().getText();
        }
        return MyApp.getContext().getString(status.getType() == 2 ? R.string.status_type_video : R.string.status_type_photo);
    }

    public int getTypeIconRes(int type) {
        if (type == 1) return R.drawable.ic_photo;
        if (type == 2) return R.drawable.ic_videocam;
        return -1;
    }
}
