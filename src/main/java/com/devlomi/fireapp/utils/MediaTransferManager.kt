/*
 * Moves message media between the device and Firebase Storage and writes encrypted message records
 * to the database. Three maps in the companion object are shared by every instance. One holds
 * running downloads and one holds running uploads, both keyed by message id, so the static cancel
 * methods can stop a transfer that any instance started. A third map holds the latest progress of
 * each transfer. uploadMessage is the entry point: it picks a database-only send, a file upload or
 * a download, and each path reports its result once through the optional TransferCallback.
 */
package com.devlomi.fireapp.utils

import android.net.Uri
import app.firebase.sync.CurrentUser
import app.media.ChatRepository
import app.media.ContentLimits
import app.media.DeviceUtils
import app.media.MediaFiles
import app.media.FileUtils
import app.media.FileUtils2
import app.media.MediaUtils
import app.messages.MessageTypes
import app.model.TransferDoneEvent
import app.model.ProgressEvent
import app.progress.TransferProgress
import app.storage.ScopedStorageHelper
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.UploadTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.HashMap

/**
 * Holds no per-instance transfer state apart from the encryptor, so a cancel issued through the
 * companion reaches tasks started by any instance.
 */
class MediaTransferManager {

    /**
     * Receives true when a transfer ends well or is cancelled, and false on a storage or database
     * failure.
     */
    fun interface TransferCallback {
        fun onResult(success: Boolean)
    }

    private val fileHelper = app.crypto.MessageEncryptor()
    /**
     * Wraps fileHelper; its encryptMessage runs on the IO dispatcher to build the payload before
     * every database write.
     */
    private val repository = app.crypto.MessageEncryptor2(fileHelper)

    companion object {
        // Keyed by message id; at most one task per message is held, because a later put for the
        // same id replaces the earlier task.
        private val fileDownloadTasks = HashMap<String, FileDownloadTask>()
        private val uploadTasks = HashMap<String, UploadTask>()
        // Last progress (0 to 100) per message id together with its chat id; entries are added by
        // the progress listeners and dropped on completion or cancel.
        @JvmField
        val progressMap = HashMap<String, TransferProgress>()

        fun getDownloadTasks() = fileDownloadTasks

        fun getUploadTasks() = uploadTasks

        @JvmStatic
        fun cancelTransferById(messageId: String) {
            // Looked up before the map check, because the partial local file is deleted through
            // the message's localPath.
            val message = ChatRepository.getInstance().getMessageById(messageId)
            if (fileDownloadTasks.containsKey(messageId)) {
                fileDownloadTasks[messageId]!!.cancel()
                fileDownloadTasks.remove(messageId)
                // The local file is deleted only when a running task was found; with no task the
                // file is left alone.
                FileUtils.deleteFile(message.localPath)
            }
            // These steps run even when no task is registered, so cancelling an id that is not
            // transferring still sets its state to 4 and clears any queued job.
            removeProgressEntry(messageId)
            ChatRepository.getInstance().updateMessagesState(messageId, 4)

            if (DeviceUtils.shouldUseJobService()) {
                NetworkJobService.cancelPendingJob(messageId)
            }
        }

        // Cancels by id without touching any local file, since the upload source is the user's own
        // file.
        @JvmStatic
        fun cancelUploadById(messageId: String) {
            if (uploadTasks.containsKey(messageId)) {
                uploadTasks[messageId]!!.cancel()
                uploadTasks.remove(messageId)

            }
            removeProgressEntry(messageId)
            ChatRepository.getInstance().updateMessagesState(messageId, 4)

            if (DeviceUtils.shouldUseJobService()) {
                NetworkJobService.cancelPendingJob(messageId)
            }
        }

        // Does the same as cancelUploadById but takes the message object.
        @JvmStatic
        fun cancelUploadMessage(message: Message) {
            val messageId = message.id
            if (uploadTasks.containsKey(messageId)) {
                uploadTasks[messageId]!!.cancel()
                uploadTasks.remove(messageId)

            }
            removeProgressEntry(messageId)
            ChatRepository.getInstance().updateMessagesState(messageId, 4)

            if (DeviceUtils.shouldUseJobService()) {
                NetworkJobService.cancelPendingJob(messageId)
            }
        }

        // Does the same as cancelTransferById but uses the given message's localPath instead of
        // loading it from the repository.
        @JvmStatic
        fun cancelMessageTransfer(message: Message) {
            val messageId = message.id
            if (fileDownloadTasks.containsKey(messageId)) {
                fileDownloadTasks[messageId]!!.cancel()
                fileDownloadTasks.remove(messageId)
                FileUtils.deleteFile(message.localPath)
            }
            removeProgressEntry(messageId)
            ChatRepository.getInstance().updateMessagesState(messageId, 4)

            if (DeviceUtils.shouldUseJobService()) {
                NetworkJobService.cancelPendingJob(messageId)
            }
        }

        // Downloads are cancelled first, then uploads; each id goes through the single cancel
        // path, so state and queued jobs are updated per message.
        fun cancelAll() {
            // copies of the keys, since cancelling removes entries from the maps
            for (messageId in getDownloadTasks().keys.toList()) {
                cancelTransferById(messageId)
            }
            for (messageId in getUploadTasks().keys.toList()) {
                cancelUploadById(messageId)
            }
        }

        // Private to the companion but also called by the instance completion listeners.
        private fun removeProgressEntry(messageId: String) {
            if (progressMap.containsKey(messageId)) {
                progressMap.remove(messageId)
            }
        }
    }

    /**
     * Registering the task lets the static cancel methods find it until removeTasks runs on
     * completion.
     */
    private fun putDownloadTask(messageId: String, task: FileDownloadTask) {
        fileDownloadTasks[messageId] = task
    }

    private fun putUploadTask(messageId: String, task: UploadTask) {
        uploadTasks[messageId] = task
    }

    /**
     * Posts a TransferDoneEvent carrying the message id on the default EventBus; it is called from
     * every completion listener, whatever the outcome.
     */
    private fun postTransferStarted(messageId: String) {
        EventBus.getDefault().post(TransferDoneEvent(messageId))
    }

    /**
     * Removes the id from both maps, so one call serves both uploads and downloads.
     */
    private fun removeTasks(messageId: String) {
        if (uploadTasks.containsKey(messageId)) {
            uploadTasks.remove(messageId)
        }
        if (fileDownloadTasks.containsKey(messageId)) {
            fileDownloadTasks.remove(messageId)
        }
    }

    /**
     * If assigning to the in-memory message throws IllegalStateException, the stack trace is
     * printed and the repository update still runs, so the stored record gets the uri anyway.
     */
    private fun saveUriToMessage(uri: Uri, message: Message) {
        try {
            message.mediaUri = uri.toString()
            ChatRepository.getInstance().updateMessageField(message.id, uri.toString())
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            ChatRepository.getInstance().updateMessageField(message.id, uri.toString())
        }
    }

    /**
     * Follows the same pattern as saveUriToMessage: the repository write is attempted whether or
     * not the in-memory assignment succeeds.
     */
    private fun saveContent(content: String, message: Message) {
        try {
            message.content = content
            ChatRepository.getInstance().setMessageContent(message.id, content)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            ChatRepository.getInstance().setMessageContent(message.id, content)
        }
    }

    /**
     * Replaces any earlier entry, so the map holds only the latest value per message.
     */
    private fun updateProgress(messageId: String, chatId: String, progress: Int) {
        progressMap[messageId] = TransferProgress(progress, chatId, messageId)
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private fun notifyCallback(status: Boolean, callback: TransferCallback?) {
        callback?.onResult(status)
    }

    /**
     * UI listeners receive every progress tick through EventBus as well as through progressMap.
     */
    private fun postProgress(messageId: String, progress: Int) {
        EventBus.getDefault().post(ProgressEvent(messageId, progress))
    }

    /**
     * Routing example: a local upload-type message of type 5 with needsGroupSync false goes to
     * uploadFile; the same message with a non-local source goes to startDownload; a type that is
     * not an upload type goes to downloadMessage.
     */
    suspend fun uploadMessage(message: Message?, scope: kotlinx.coroutines.CoroutineScope, callback: TransferCallback?) {

        // A null message throws NullPointerException here before any routing.
        val type = message!!.type
        if (MessageTypes.isUploadType(type)) {
            if (message.source == "local") {
                if (type == 1
                    || type == 16
                    || type == 18
                ) {
                    // these types are sent without uploading a file
                    uploadMessageAsync(message, scope, callback)
                } else {
                    // When needsGroupSync is set, only the database record is written and no file
                    // is uploaded.
                    if (message.needsGroupSync) {
                        uploadMessageAsync(message, scope, callback)
                    } else {
                        uploadFile(message, scope, callback)
                    }

                }
            } else {
                // An upload-type message whose source is not local is fetched with startDownload.
                startDownload(message, callback)
            }
        } else {
            downloadMessage(message, callback)
        }
    }

    /**
     * Writes the encrypted record without a storage step; the callback fires only once the
     * database write completes.
     */
    suspend fun uploadMessageAsync(
        message: Message,
        scope: kotlinx.coroutines.CoroutineScope,
        callback: TransferCallback?
    ) {
        withContext(Dispatchers.Main) {
            try {
                // The repository copy is encrypted instead of the live message object, and the
                // work happens on the IO dispatcher.
                val copy = ChatRepository.getInstance().copyMessage(message)
                val encryptedMessage = withContext(Dispatchers.IO) {
                    repository.encryptMessage(copy, this)
                }
                val messageId = message.id
                val encryptedMap = encryptedMessage.toMap()
                val body = HashMap<String, Any?>()
                body[messageId] = encryptedMap
                // The payload is a one-entry map {messageId: encrypted map}, so updateChildren
                // writes or overwrites only that child under the reference.
                ContentLimits.getDatabaseRef(message.recipientId, message.isBroadcast, message.chatId)
                    .updateChildren(body)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // For a broadcast, every message returned by getMessagesByChat for
                            // this message's id is set to status 1 in its own chat.
                            if (message.isBroadcast) {
                                val messages = ChatRepository.getInstance().getMessagesByChat(message.id)
                                for (m in messages) {
                                    ChatRepository.getInstance().setMessageStatusInChat(m.id, m.chatId, 1)
                                }
                            } else {
                                ChatRepository.getInstance().setMessageStatus(messageId, 1)
                            }
                        }
                        // Called on both success and failure of the database write.
                        notifyCallback(task.isSuccessful, callback)
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // errors here mark the message as failed and notify the callback
                ChatRepository.getInstance().updateMessagesState(message.id, 3)
                notifyCallback(false, callback)
            }
        }
    }
    /**
     * Uploads the local file, then stores the resulting storage path as the message content and
     * writes the encrypted record. Success ends in status 2 and failure in status 3.
     */
    private suspend fun uploadFile(message: Message?, scope: kotlinx.coroutines.CoroutineScope, callback: TransferCallback?) {
        val filePath = message!!.localPath
        val messageId = message.id
        val fileName = FileUtils2.getFileName(filePath)
        val chatId = message.chatId
        val ref = CurrentUser.createStorageRef(message.type, fileName)

        // The storage reference depends on the message type and on the file name taken from
        // localPath.
        val uploadTask = ref.putFile(Uri.fromFile(File(filePath)))
        // Registered before the listeners are attached, so a cancel that arrives during the upload
        // finds the task.
        putUploadTask(messageId, uploadTask)

        uploadTask.addOnProgressListener { snapshot ->
            try {
                // This uses Long integer math, so 512 of 2048 bytes gives 25. A zero total throws
                // ArithmeticException, which the empty catch swallows, so no progress is posted.
                val progress = (100 * snapshot.bytesTransferred / snapshot.totalByteCount).toInt()
                updateProgress(messageId, chatId, progress)
                postProgress(messageId, progress)
            } catch (_: Exception) {
            }
        }.addOnCompleteListener { task ->
            postTransferStarted(messageId)
            // Cleanup runs before the outcome is checked, so the maps never keep a finished task.
            removeProgressEntry(messageId)
            removeTasks(messageId)

            // If the upload succeeded but the message is no longer active, the else branch finds a
            // null exception and reports true, and the record is not written.
            if (task.isSuccessful && message.isActive) {
                // The storage path from the metadata, not a download URL, becomes the message
                // content that later downloads resolve through storageRef.child.
                val downloadUrl = task.result!!.metadata!!.path
                saveContent(downloadUrl!!, message)
                // The database write is launched in the caller's scope, so the callback for a
                // successful upload can arrive after this listener returns.
                scope.launch(Dispatchers.Main) {
                    try {
                        val encryptedMessage = ChatRepository.getInstance().copyMessage(message)
                        val encrypted = withContext(Dispatchers.IO) {
                            repository.encryptMessage(encryptedMessage, this)
                        }
                        val map = encrypted.toMap()
                        val payload = HashMap<String, Any?>()
                        payload[messageId] = map
                        // Sets status 2 when the database write succeeds and 3 when it fails, and
                        // passes the same result to the callback.
                        ContentLimits.getDatabaseRef(message.recipientId, message.isBroadcast, message.chatId)
                            .updateChildren(payload)
                            .addOnCompleteListener { dbTask ->
                                ChatRepository.getInstance().setMessagesStatus(messageId, if (dbTask.isSuccessful) 2 else 3)
                                notifyCallback(dbTask.isSuccessful, callback)
                            }
                    } catch (e: Exception) {
                        notifyCallback(false, callback)
                    }
                }
            } else {
                // The cast assumes a failed task carries a StorageException or nothing; a null
                // exception falls to the true branch.
                val e = task.exception as StorageException?
                // -13040: the upload was canceled, which is not reported as a failure
                if (e != null && e.errorCode != -13040) {
                    ChatRepository.getInstance().updateMessagesState(messageId, 3)
                    notifyCallback(false, callback)
                } else {
                    notifyCallback(true, callback)
                }
            }
        }
    }
    /**
     * Used for upload-type messages stored remotely; it differs from downloadMessage only in the
     * type codes it checks for naming and in using message.chatId for the thumbnail.
     */
    private fun startDownload(message: Message, callback: TransferCallback?) {
        val type = message.type
        val remotePath = message.content
        val messageId = message.id
        val chatId = message.chatId
        // With null or empty content nothing is downloaded and the callback is never called.
        if (remotePath == null || remotePath.isEmpty()) return
        // Type 9 derives an audio file name and type 13 a file name from the remote path; every
        // other type gets a generated file.
        val file: File = when (type) {
            9 -> MediaFiles.generateAudioFile(type, FileUtils2.getAudioFileName(remotePath))
            13 -> MediaFiles.generateFileForFilesType(type, FileUtils2.getFileName(remotePath))
            else -> MediaFiles.generateFile(type)
        }
        val fileRef = ContentLimits.storageRef.child(remotePath)
        saveContent(remotePath, message)
        // The download writes straight into the generated file, so a failed or cancelled attempt
        // leaves a partial file that the else branch deletes.
        val downloadTask = fileRef.getFile(file)
        putDownloadTask(messageId, downloadTask)
        // This uses double math, so 1 of 3 bytes gives 33.33 and truncates to 33; 0 of 0 gives
        // NaN, which toInt turns into 0.
        downloadTask.addOnProgressListener { snapshot ->
            val progress = (100.0 * snapshot.bytesTransferred / snapshot.totalByteCount).toInt()
            updateProgress(messageId, chatId, progress)
            postProgress(messageId, progress)
        }.addOnCompleteListener { task ->
            postTransferStarted(messageId)
            removeTasks(messageId)
            removeProgressEntry(messageId)
            // A successful download of a message that is no longer active goes to the else branch:
            // the callback gets true and the file is deleted.
            if (task.isSuccessful && message.isActive) {
                // A thumbnail is stored only when createThumbnail returns a value; a null result
                // leaves the media URL unchanged.
                if (MessageTypes.hasThumbnail(type)) {
                    val thumb = MediaUtils.createThumbnail(file.path)
                    if (thumb != null) {
                        ChatRepository.getInstance().setMessageMediaUrl(messageId, message.chatId, thumb)
                    }
                }
                // Status 2 and the local path are written before the MediaStore copy, so a failed
                // copy still leaves a usable record.
                ChatRepository.getInstance().updateMessagesStatusAndPath(messageId, 2, file.path)
                // On scoped storage the file is also copied into MediaStore, and the returned uri
                // is saved to the message; copy errors are printed and do not change the reported
                // result.
                if (DeviceUtils.isScopedStorage()) {
                    try {
                        val saved = ScopedStorageHelper.copyToMediaStore(message, file.name)
                        if (saved != null) saveUriToMessage(saved, message)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                notifyCallback(true, callback)
            } else {
                val e = task.exception as StorageException?
                // -13040: the download was canceled, which is not reported as a failure
                if (e != null && e.errorCode != -13040) {
                    ChatRepository.getInstance().updateMessagesState(messageId, 3)
                    notifyCallback(false, callback)
                } else {
                    notifyCallback(true, callback)
                }
                // Runs on every non-success path, including cancellation, so no partial file is
                // left behind.
                FileUtils.deleteFile(file.path)
            }
        }
    }

    /**
     * Public download path for messages that are not upload types; type 10 maps to an audio file
     * and type 14 to a named file.
     */
    fun downloadMessage(message: Message, callback: TransferCallback?) {
        val type = message.type
        val remotePath = message.content
        val messageId = message.id
        val chatId = message.chatId
        // Returns without calling the callback when there is no remote path, as startDownload
        // does.
        if (remotePath == null || remotePath.isEmpty()) return
        val file: File = when (type) {
            10 -> MediaFiles.generateAudioFile(type, FileUtils2.getAudioFileName(remotePath))
            14 -> MediaFiles.generateFileForFilesType(type, FileUtils2.getFileName(remotePath))
            else -> MediaFiles.generateFile(type)
        }
        val fileRef = ContentLimits.storageRef.child(remotePath)
        saveContent(remotePath, message)
        val downloadTask = fileRef.getFile(file)
        putDownloadTask(messageId, downloadTask)
        downloadTask.addOnProgressListener { snapshot ->
            val progress = (100.0 * snapshot.bytesTransferred / snapshot.totalByteCount).toInt()
            updateProgress(messageId, chatId, progress)
            postProgress(messageId, progress)
        }.addOnCompleteListener { task ->
            postTransferStarted(messageId)
            removeTasks(messageId)
            removeProgressEntry(messageId)
            // Follows the same outcome rules as startDownload: inactive or failed downloads delete
            // the file, and only errors other than cancellation set state 3.
            if (task.isSuccessful && message.isActive) {
                if (MessageTypes.hasThumbnail(type)) {
                    val thumbUrl = MediaUtils.createThumbnail(file.path)
                    if (thumbUrl != null) {
                        ChatRepository.getInstance().setMessageMediaUrl(messageId, chatId, thumbUrl)
                    }
                }
                ChatRepository.getInstance().updateMessagesStatusAndPath(messageId, 2, file.path)
                if (DeviceUtils.isScopedStorage()) {
                    try {
                        val saved = ScopedStorageHelper.copyToMediaStore(message, file.name)
                        if (saved != null) saveUriToMessage(saved, message)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                notifyCallback(true, callback)
            } else {
                val e = task.exception as StorageException?
                // -13040: the download was canceled, which is not reported as a failure
                if (e != null && e.errorCode != -13040) {
                    ChatRepository.getInstance().updateMessagesState(messageId, 3)
                    notifyCallback(false, callback)
                } else {
                    notifyCallback(true, callback)
                }
                // Deletes the partial or unwanted file after the callback has already been
                // notified.
                FileUtils.deleteFile(file.path)
            }
        }
    }
}
