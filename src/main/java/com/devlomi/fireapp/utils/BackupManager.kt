/*
 * Restores a chat media backup: a zip archive as FileZipper writes it, holding the app's media
 * folders (Images, Videos, ...) and, at its root, /backup-info.json, which marks the archive as a
 * backup. The backup is kept at <media root>/Backup/backup.zip: on devices before scoped storage
 * the app finds it there by itself; later devices import one through the setup screen's menu,
 * and SetupUserActivity copies the imported file to that place before restoring it. Restoring
 * unpacks the archive and puts every media folder back under the media root.
 */
package com.devlomi.fireapp.utils

import app.media.DeviceUtils
import app.media.MediaFiles
import app.util.unzip
import exceptions.DeviceNotSupportedException
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class BackupManager {

    /**
     * [imported] is true for a backup the user picked through the import menu; false restores the
     * one left in the backup folder, which only devices before scoped storage may read.
     */
    @Throws(IOException::class, DeviceNotSupportedException::class)
    fun restoreBackup(imported: Boolean) {
        if (!imported && DeviceUtils.supportsBackupImport()) {
            throw DeviceNotSupportedException("The backup folder can not be read on this Android version")
        }
        val backup = backupFile()
        if (!backup.exists()) throw FileNotFoundException(backup.path)

        val root = MediaFiles.root()
        val unpacked = File(root.parentFile, "restore")
        unpacked.deleteRecursively()
        try {
            runBlocking { unzip(backup, unpacked) { } }
            if (!File(unpacked, INFO_FILE).exists()) throw IOException("$INFO_FILE is missing: not a backup")
            unpacked.listFiles()?.filter { it.isDirectory }?.forEach { folder ->
                folder.copyRecursively(File(root, folder.name), overwrite = true)
            }
        } finally {
            unpacked.deleteRecursively()
        }
    }

    companion object {
        const val INFO_FILE = "backup-info.json"

        @JvmStatic
        fun backupFile(): File = File(File(MediaFiles.root(), "Backup"), "backup.zip")

        @JvmStatic
        fun isRestoreAvailable(): Boolean = backupFile().exists()
    }
}
