/*
 * Checks FileUtils2's formatting. Sizes use decimal units (2,500,000 bytes is 2.5 MB) or binary
 * ones (2,500,000 / 1,048,576 ≈ 2.38, shown as 2.4 MiB). Milliseconds print as mm:ss and seconds
 * as h:mm:ss.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test {

    @Test
    public void sizesDurationsAndExtensionsAreFormattedForTheChat() {
        assertEquals("999 B", FileUtils2.formatFileSize(999, true));
        assertEquals("2.5 MB", FileUtils2.formatFileSize(2_500_000, true));
        assertEquals("2.4 MiB", FileUtils2.formatFileSize(2_500_000, false));
        // 65,400 ms is 65 whole seconds, so 01:05; 3725 s is 1 h 2 min 5 s.
        assertEquals("01:05", FileUtils2.formatTime(65_400));
        assertEquals("1:02:05", FileUtils2.format(3725));
        // Storage names are built as uuid + getFileExtension, labels from the extension alone
        assertEquals(".pdf", FileUtils2.getFileExtension("/a.dir/report.pdf"));
        assertEquals("pdf", FileUtils2.getFileExtensionFromPath("/a.dir/report.pdf"));
        assertEquals("", FileUtils2.getFileExtension("/a.dir/README"));
        assertEquals("application/pdf", FileUtils2.getMimeType("/a/report.PDF"));
    }
}
