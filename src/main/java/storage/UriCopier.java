/*
 * Copies the content behind a picked Uri (content:// or file://) into a file of the app.
 */
package storage;

import android.net.Uri;

import com.devlomi.fireapp.utils.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriCopier {

    public static void copyToFile(Uri uri, File file) throws IOException {
        try (InputStream in = MyApp.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
