/*
 * Small conversions of Uris: to their text form, and the extension of the name they end with.
 */
package app.media;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UriUtils {

    public static List<String> toStringList(List<Uri> uris) {
        List<String> list = new ArrayList<>();
        for (Uri uri : uris) list.add(uri.toString());
        return list;
    }

    /** The extension (without the dot) of the Uri's last path segment, null when it has none. */
    public static String getExtension(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }
}
