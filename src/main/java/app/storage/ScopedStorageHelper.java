/*
 * On Android 10 and later (scoped storage), copies a downloaded media file of a message from the
 * app's own folders into the shared MediaStore collection of its kind (images, videos, audio,
 * other files in Downloads), under a folder named after the app, so galleries and file managers
 * see it. Returns the new item's content uri, or null when the collection refuses the insert or
 * the file cannot be read.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.devlomi.fireapp.utils.MyApp;

public class ScopedStorageHelper {

    public static Uri copyToMediaStore(Message message, String fileName) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
        String path = message.getLocalPath();
        if (path == null || !new File(path).exists()) return null;
        return insert(message.getType(), path, fileName);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static Uri insert(int type, String path, String fileName) throws IOException {
        ContentResolver resolver = MyApp.getContext().getContentResolver();
        String appFolder = MyApp.getContext().getString(R.string.app_name);
        Uri collection;
        String directory;
        switch (type) {
            case 2:
            case 4:
                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                directory = Environment.DIRECTORY_PICTURES;
                break;
            case 5:
            case 6:
                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                directory = Environment.DIRECTORY_MOVIES;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                directory = Environment.DIRECTORY_MUSIC;
                break;
            default:
                collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                directory = Environment.DIRECTORY_DOWNLOADS;
                break;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator + appFolder);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(collection, values);
        if (uri == null) return null;
        try (InputStream in = new FileInputStream(path);
             OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) throw new IOException("no output stream for " + uri);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            throw e;
        }
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return uri;
    }
}
