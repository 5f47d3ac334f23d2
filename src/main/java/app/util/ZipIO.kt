/*
 * Pairs a zip entry with the file that unzip writes it to.
 */
package app.util

import java.io.File
import java.util.zip.ZipEntry

data class ZipIO(
    val entry: ZipEntry,
    val output: File
)
