/*
 * Reads what the media store knows about a picked content Uri: its file path and display name, or
 * its file path and duration. A plain file Uri gives its own path.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class MediaPathUtils {

    /** {path, name} of the Uri, or null when the content provider has no row for it. */
    public static String[] getPathAndName(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new String[]{uri.getPath(), uri.getLastPathSegment()};
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            return new String[]{column(cursor, MediaStore.MediaColumns.DATA),
                    column(cursor, OpenableColumns.DISPLAY_NAME)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {path, duration in ms}; either is null when unknown. */
    public static String[] getDataAndDuration(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new String[]{uri.getPath(), null};
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return new String[]{null, null};
            return new String[]{column(cursor, MediaStore.MediaColumns.DATA),
                    column(cursor, MediaStore.MediaColumns.DURATION)};
        } catch (RuntimeException e) {
            return new String[]{null, null};
        }
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }
}
