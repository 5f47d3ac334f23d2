/*
 * Builds small zip archives in a temporary folder and checks that unzip extracts them and rejects
 * entries that escape the destination.
 */
package app.util

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ZipFilesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A null text writes an entry with no data, which is how the directory entry media/ is made.
     */
    private fun zip(vararg entries: Pair<String, String?>): File {
        val f = File(tmp.root, "backup.zip")
        ZipOutputStream(f.outputStream()).use { out ->
            entries.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                text?.let { out.write(it.toByteArray()) }
                out.closeEntry()
            }
        }
        return f
    }

    @Test fun unzipsBesideTheArchiveAndReportsEachFile() = runBlocking {
        val sizes = mutableListOf<Long>()
        // With a null destination the files land in a folder named after the archive, beside it.
        // The callback fires for the two file entries only.
        unzip(zip("media/" to null, "media/a.txt" to "hello", "b.txt" to "xy"), null) { sizes += it }
        assertEquals("hello", File(tmp.root, "backup/media/a.txt").readText())
        assertEquals("xy", File(tmp.root, "backup/b.txt").readText())
        assertEquals(2, sizes.size)
    }

    @Test fun refusesAnEntryThatLeavesTheFolder() = runBlocking {
        val dest = File(tmp.root, "out")
        try {
            // ../evil.txt would resolve above dest, so unzip must throw before writing it, yet
            // dest itself is still created.
            unzip(zip("../evil.txt" to "x"), dest) {}
            throw AssertionError("no SecurityException")
        } catch (e: SecurityException) {
            assertFalse(File(tmp.root, "evil.txt").exists())
        }
        assertTrue(dest.isDirectory)
    }
}
