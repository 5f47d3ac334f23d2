/*
 * File operations on local paths: existence checks, copy, delete, and the new file that holds a
 * cropped profile photo.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    /** An existing, non-empty regular file. */
    public static boolean isValidFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean isVideo(String path) {
        String mimeType = FileUtils2.getMimeType(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /** Deletes the file when there is one; a null path does nothing. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void copyFile(String sourcePath, File destination) throws IOException {
        copyFile(new File(sourcePath), destination);
    }

    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** The same file name with the extension (".gif") added at its end. */
    public static File appendExtension(File file, String extension) {
        return new File(file.getPath() + extension);
    }

    public static File createProfileImageFile() {
        return MediaFiles.newPhotoFile();
    }
}
