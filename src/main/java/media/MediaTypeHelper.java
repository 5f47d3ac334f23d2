/*
 * Tells a picked media Uri's kind from its MIME type (from the content resolver, or else from the
 * file extension). Used through INSTANCE.
 */
package media;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class MediaTypeHelper {
    public static final MediaTypeHelper INSTANCE = new MediaTypeHelper();

    private MediaTypeHelper() {
    }

    public boolean isImage(Context context, Uri uri) {
        String mime = context.getContentResolver().getType(uri);
        if (mime == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mime != null && mime.startsWith("image/");
    }
}
