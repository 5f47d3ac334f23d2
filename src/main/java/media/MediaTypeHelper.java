/*
 * Tells a picked media Uri's kind from its MIME type (UriResolver: from the content resolver, or
 * else from the file extension). Used through INSTANCE.
 */
package media;

import android.content.Context;
import android.net.Uri;

import storage.UriResolver;

public class MediaTypeHelper {
    public static final MediaTypeHelper INSTANCE = new MediaTypeHelper();

    private MediaTypeHelper() {
    }

    public boolean isImage(Context context, Uri uri) {
        String mime = UriResolver.INSTANCE.getMimeType(uri);
        return mime != null && mime.startsWith("image/");
    }
}
