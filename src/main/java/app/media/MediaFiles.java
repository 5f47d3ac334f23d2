/*
 * New files in the app's media folders, one folder per kind of content, each file named by the
 * time it was made. The type is the message type (2 image, 5 video, 9 audio, 11 voice note, with
 * 3, 10 and 12 for the received ones; any other type is a file) or, for camera captures, 4 status
 * photo and 6 status video (a downloaded 4 or 6 is a received photo or video); 0 is a profile
 * photo. Files live under the app's external files folder (the internal one when there is no
 * external storage), so they need no permission.
 */
package app.media;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaFiles {
    private static final AtomicInteger counter = new AtomicInteger();

    /** The folder that holds every media folder. */
    public static File root() {
        Context context = AppPrefs.context();
        File external = context.getExternalFilesDir(null);
        return new File(external != null ? external : context.getFilesDir(), "media");
    }

    private static String folderOf(int type) {
        switch (type) {
            case 2:
            case 3:
                return "Images";
            case 4:
            case 6:
                return "Statuses";
            case 5:
                return "Videos";
            case 9:
            case 10:
                return "Audio";
            case 11:
            case 12:
                return "Voice Notes";
            case 0:
                return "Profile Photos";
            default:
                return "Files";
        }
    }

    private static String extensionOf(int type) {
        switch (type) {
            case 0:
            case 2:
            case 3:
            case 4:
                return "jpg";
            case 5:
            case 6:
                return "mp4";
            case 9:
            case 10:
                return "mp3";
            case 11:
            case 12:
                return "wav";
            default:
                return "";
        }
    }

    /** A unique name from the time, "IMG-20240131-143000-7" style, with the extension if any. */
    private static File fileIn(String folder, String prefix, String extension) {
        File dir = new File(root(), folder);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        String name = prefix + "-" + stamp + "-" + counter.incrementAndGet();
        if (extension != null && !extension.isEmpty()) {
            name += extension.startsWith(".") ? extension : "." + extension;
        }
        return new File(dir, name);
    }

    private static String prefixOf(int type) {
        switch (folderOf(type)) {
            case "Images":
            case "Profile Photos":
                return "IMG";
            case "Videos":
                return "VID";
            case "Audio":
                return "AUD";
            case "Voice Notes":
                return "PTT";
            case "Statuses":
                return "STS";
            default:
                return "DOC";
        }
    }

    public static File createMediaFileWithExtension(int type, String extension) {
        return fileIn(folderOf(type), prefixOf(type), extension);
    }

    public static File createMediaFile(int type) {
        return createMediaFileWithExtension(type, extensionOf(type));
    }

    /** A file for the given MIME type, named with the extension the type stands for. */
    public static File createMediaFileNamed(int type, String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return createMediaFileWithExtension(type, extension);
    }

    public static File newFile(int type) {
        return createMediaFile(type);
    }

    public static File createFile(int type) {
        return createMediaFile(type);
    }

    /** A downloaded message's file: a received photo (4) or video (6) goes with the sent ones. */
    public static File generateFile(int type) {
        if (type == 4) return createMediaFile(2);
        if (type == 6) return createMediaFile(5);
        return createMediaFile(type);
    }

    /** A profile photo (downloaded or cropped). */
    public static File newPhotoFile() {
        return createMediaFile(0);
    }

    public static File newFile() {
        return newPhotoFile();
    }

    public static File createFile() {
        return newPhotoFile();
    }

    /** The file of a status, named by the status id so a status is downloaded only once. */
    public static File getStatusFile(String statusId, int type) {
        File dir = new File(root(), folderOf(4));
        dir.mkdirs();
        // status types: 1 image, 2 video
        return new File(dir, statusId + (type == 2 ? ".mp4" : ".jpg"));
    }

    /** A downloaded file that keeps its own name, in the folder of its type. */
    public static File generateFileForFilesType(int type, String fileName) {
        File dir = new File(root(), folderOf(type));
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (file.exists()) {
            // the same name again gets a number before the extension: "a.pdf" -> "a (1).pdf"
            int dot = fileName.lastIndexOf('.');
            String base = dot > 0 ? fileName.substring(0, dot) : fileName;
            String extension = dot > 0 ? fileName.substring(dot) : "";
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, base + " (" + i + ")" + extension);
            }
        }
        return file;
    }

    public static File generateAudioFile(int type, String fileName) {
        return generateFileForFilesType(type, fileName);
    }
}
