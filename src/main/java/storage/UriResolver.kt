/*
 * What a picked content Uri holds: its MIME type (from the content resolver, else from the name's
 * extension) and the file extension that goes with it, for naming the app's copy of the file.
 */
package storage

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.media.UriUtils
import com.devlomi.fireapp.utils.MyApp

object UriResolver {

    /** The MIME type of the Uri's content, or null when neither the resolver nor the name tells. */
    fun getMimeType(uri: Uri): String? {
        val type = MyApp.getContext().contentResolver.getType(uri)
        if (type != null) return type
        val extension = UriUtils.getExtension(uri) ?: return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }

    /** The extension (without the dot) for the Uri's content, e.g. "jpg"; "" when unknown. */
    fun getExtension(context: Context, uri: Uri): String {
        val type = context.contentResolver.getType(uri)
        val fromType = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        return fromType ?: UriUtils.getExtension(uri) ?: ""
    }
}
