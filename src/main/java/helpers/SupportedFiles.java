/*
 * The document types that can be sent as a file message: office documents, PDF, text and
 * archives. The extension may be given with or without its dot, in any case.
 */
package helpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SupportedFiles {
    private static final Set<String> EXTENSIONS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "rtf",
            "txt", "csv", "zip", "rar", "7z", "apk"));

    public static boolean isSupported(String extension) {
        if (extension == null) return false;
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        return EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT));
    }
}
