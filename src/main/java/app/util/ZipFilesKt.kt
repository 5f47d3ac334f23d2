/*
 * Extracts a zip archive into a directory and provides helpers that copy between streams and
 * files. For each entry, unzip builds a ZipIO that pairs the entry with its output file. It
 * rejects entries that resolve outside the directory, creates any missing parent folders, skips
 * directory entries and copies each file's bytes. It then reports that entry's size through the
 * callback.
 */
package app.util

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

suspend fun unzip(file: File, dest: File?, callback: (Long) -> Unit) {
    // Without dest, the archive is extracted beside itself into a folder named after it; for
    // example, /data/a.zip goes to /data/a.
    val directory = dest ?: File(
        file.parentFile.absolutePath + File.separator + file.nameWithoutExtension
    )

    if (!directory.exists()) directory.mkdirs()

    ZipFile(file).use { zip ->
        zip.entries().asSequence()
            .map { it.toZipTarget(directory) }
            .map { it.ensureParentDirs() }
            // Skip directories.
            .filter { it.isFile() }
            .forEach { (zipEntry, output) ->
                zip.getInputStream(zipEntry).use { input ->
                    output.outputStream().use { output ->
                        input.copyTo(output)
                    }
                    // This runs after each file has been fully written, and directory entries
                    // never reach it. ZipEntry.size can be -1 when the archive does not record the
                    // size.
                    callback.invoke(zipEntry.size)
                }
            }
    }
}

private fun ZipEntry.toZipTarget(file: File): ZipIO {
    // Canonical paths resolve ".." segments. The appended separator stops a sibling such as
    // /data/a2 from passing the prefix test for /data/a.
    val output = File(file.absolutePath + File.separator + name)
    // Refuse entries whose path would leave the target directory.
    if (!output.canonicalPath.startsWith(file.canonicalPath + File.separator)) {
        throw SecurityException("Zip entry outside target directory: $name")
    }
    return ZipIO(this@toZipTarget, output)
}

private fun ZipIO.ensureParentDirs() =
    this@ensureParentDirs.apply {
        output.parentFile?.let {
            if (!it.exists()) it.mkdirs()
        }
    }

private fun ZipIO.isFile() =
    !entry.isDirectory

/**
 * Copies all bytes of [file] into this output stream,
 * then closes this stream.
 */
fun OutputStream.copyFileToStream(file: File) {
    use { output -> FileInputStream(file).use { it.copyTo(output) } }
}

/**
 * Closes this stream and the file's output stream even if the copy throws.
 */
fun InputStream.copyStreamToFile(file: File) {
    use { input -> file.outputStream().use { input.copyTo(it) } }
}
