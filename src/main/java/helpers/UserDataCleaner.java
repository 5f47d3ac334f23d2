/*
 * Wipes what this device keeps of the signed-out user outside the database: the preferences and
 * the cache folder.
 */
package helpers;

import android.content.Context;

import java.io.File;

import app.media.AppPrefs;

public class UserDataCleaner {
    private final Context context;

    public UserDataCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        AppPrefs.clearAll();
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }
}
