/*
 * Names, extensions, MIME types, sizes and durations of files, as shown in the chat and sent to
 * Storage, plus the short message shown to the user. extensionOf, getExtension and
 * getFileExtensionFromPath give the extension without its dot ("jpg"); getFileExtension gives it
 * with the dot (".jpg"), ready to append to a generated name.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class FileUtils2 {

    /** The last path segment: the part after the last '/' (and before any query of a URL). */
    public static String getFileName(String path) {
        if (path == null) return null;
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /** The extension without the dot, "" when the name has none. */
    public static String extensionOf(String path) {
        String name = getFileName(path);
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getExtension(String path) {
        return extensionOf(path);
    }

    public static String getFileExtensionFromPath(String path) {
        return extensionOf(path);
    }

    /** The extension with its dot, "" when the name has none. */
    public static String getFileExtension(String path) {
        String extension = extensionOf(path);
        return extension.isEmpty() ? "" : "." + extension;
    }

    public static String getMimeType(String path) {
        String extension = extensionOf(path).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The name an audio file keeps when it is downloaded from its Storage path. */
    public static String getAudioFileName(String remotePath) {
        return getFileName(remotePath);
    }

    /** The name the user sees: a content Uri's display name, else the file name of the path. */
    public static String getDisplayName(Context context, String path) {
        if (path != null && path.startsWith("content://")) {
            try (Cursor cursor = context.getContentResolver().query(Uri.parse(path),
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            }
        }
        return getFileName(path);
    }

    /** Size in bytes of a file path or a content Uri; 0 when it cannot be read. */
    public static long getFileSize(Context context, String path) {
        if (path == null) return 0;
        if (path.startsWith("content://")) {
            try (Cursor cursor = context.getContentResolver().query(Uri.parse(path),
                    new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            }
            return 0;
        }
        return new File(path).length();
    }

    /**
     * A readable size: "999 B", "1.5 kB", "2.3 MB"... With si the units are powers of 1000
     * (kB, MB), else of 1024 (KiB, MiB).
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /** Seconds (a call's elapsed time) as "mm:ss". */
    public static String format(int seconds) {
        return formatTime(seconds * 1000L);
    }

    public static boolean isEmptyPath(String path) {
        return path == null || path.isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
