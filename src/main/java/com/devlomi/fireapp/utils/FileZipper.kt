/*
 * Builds a zip archive from whole directories and single files, reporting progress through
 * sizeLiveData, which is exposed read-only as sizeData. zipFiles walks each directory one level
 * deep and then every loose file, and hands each one to addFileToZip, which copies it in 1024-byte
 * chunks. Each finished file posts its own length, not a running total.
 */
package com.devlomi.fireapp.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.devlomi.fireapp.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FileZipper {


    private val sizeLiveData = MutableLiveData<Long>()

    private val appFolderName = MyApp.getContext().getString(R.string.app_folder_name)

    val sizeData: LiveData<Long>
        get() {

            return sizeLiveData
        }

    /**
     * Directories are ignored rather than recursed, so nested folders never reach the archive. The
     * entry name is path plus a slash plus the file name: "Images" with photo.jpg gives
     * "Images/photo.jpg", and an empty path gives "/photo.jpg".
     */
    @Throws(IOException::class)
    private suspend fun addFileToZip(path: String, srcFile: String, zip: ZipOutputStream?) {

        val folder = File(srcFile)
        if (folder.isDirectory) {
            // directories are skipped
        } else {
            val buf = ByteArray(1024)
            var len: Int
            FileInputStream(srcFile).use { `in` ->
                zip?.putNextEntry(ZipEntry("$path/${folder.name}"))
                while (`in`.read(buf).also { len = it } > 0) {
                    zip?.write(buf, 0, len)
                }
            }
            withContext(Dispatchers.Main) {
                sizeLiveData.postValue(folder.length())
            }
        }

    }

    @Throws(IOException::class)
    suspend fun zipFiles(imagesPaths: Array<String>, files: Array<String>, zipFile: String) {
        val fos = FileOutputStream(zipFile)
        val zos = ZipOutputStream(fos)
        try {


        for (path in imagesPaths) {
            val pathDir = File(path)
            for (j in pathDir.list()) {
                // For /sdcard/App/Images whose parent name equals appFolderName, entries go under
                // "Images". For /sdcard/Other/Images they go under "Other/Images".
                val folderName = if (pathDir.parentFile.name == appFolderName) {
                    //exclude the parent folder name if it is the app's root folder
                    pathDir.name
                } else {
                    //we should keep the parent folder name
                    pathDir.parentFile.name + "/" + pathDir.name
                }

                addFileToZip(folderName, "$path/$j", zos)
            }
        }

        // Loose files get an empty folder name, so their entries begin with a slash.
        for (j2 in files) {
            val `in` = File(j2)
            addFileToZip("", `in`.toString(), zos)
        }

        // Closing the ZipOutputStream finishes the archive and also closes fos.
        zos.flush()
        } finally {
            zos.close()
        }
    }
}
