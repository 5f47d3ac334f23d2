/*
 * View model the home screen shares with its pages: the search text typed in the home screen's
 * search box (pages observe getTextEvents), the messages found pending at start-up (sent on), the
 * signed-in state of the user, which the home screen reads through userEvents while started, and the
 * contacts' statuses read from the server into the local store for the status page.
 */
package app.status

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.firebase.sync.StatusRepository
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.ContentLimits
import app.media.MediaFiles
import app.media.ServiceLauncher
import app.util.observeValue
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.google.firebase.database.DataSnapshot
import com.zhihu.matisse.Matisse
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import media.MediaTypeHelper
import storage.UriCopier

class StatusViewModel(application: Application) : AndroidViewModel(application) {

    private val textEvents = MutableLiveData<String>()
    private val userState = BehaviorSubject.create<Boolean>()
    private var started = false
    private val statusRepository = StatusRepository()
    private val disposables = CompositeDisposable()
    private val listened = HashSet<String>()

    fun getTextEvents(): LiveData<String> = textEvents

    fun search(text: String) {
        textEvents.value = text
    }

    /** Hands the messages that were still waiting to be sent at start-up to the network work. */
    fun setPending(list: List<*>) {
        for (message in list.filterIsInstance<Message>()) {
            ServiceLauncher.sendNetworkRequest(getApplication<Application>(), message.messageId, message.chatId)
        }
    }

    /**
     * Reads the signed-in state again (userEvents reports it), and listens, while this view model
     * lives, to the statuses (statuses/<uid>) and text statuses (textStatuses/<uid>) of each stored
     * contact not listened to yet; those not stored yet are added under the contact oldest first
     * (the contact's order and expiry follow the last added), so the status page shows them. The
     * home screen calls it at start and again once the contact sync is done.
     */
    fun refresh() {
        userState.onNext(FirebaseAuth.getInstance().currentUser != null)
        val repository = ChatRepository.getInstance()
        for (uid in repository.contactsQuery.map { it.uid }.filter { listened.add(it) }) {
            val (statuses, textStatuses) = listOf("statuses", "textStatuses").map { ContentLimits.databaseRef.child(it).child(uid).observeValue() }
            disposables.add(Flowables.combineLatest(statuses, textStatuses)
                .subscribe({ (images, texts) ->
                    (images.children + texts.children).filter { repository.getStatusById(it.key) == null }
                        .map { toStatus(uid, it) }.sortedBy { it.timestamp }
                        .forEach { repository.addStatusForUser(uid, it) }
                }, { Log.e("StatusViewModel", "statuses not read", it) }))
        }
    }

    /** A status from its server record (Status.toMap): a text status (type 3) with its look, else an image or video. */
    private fun toStatus(uid: String, record: DataSnapshot): Status {
        val timestamp = record.child("timestamp").value as? Long ?: 0L
        val type = (record.child("type").value as? Long)?.toInt() ?: 0
        if (type == 3) {
            val textStatus = TextStatus(record.child("text").value as? String, record.child("fontName").value as? String,
                record.child("backgroundColor").value as? String)
            textStatus.statusId = record.key
            return Status(record.key, uid, timestamp, textStatus, type)
        }
        return Status(record.key, uid, timestamp, record.child("thumbImg").value as? String, null,
            record.child("content").value as? String, type)
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    /** The signed-in state, as last read by refresh; only emitted to subscribers that came while started. */
    fun userEvents(): Observable<Boolean> =
        if (started) userState.take(1) else Observable.empty()

    /** Marks the first start after onboarding as done, so later starts skip it. */
    fun markSynced() {
        AppPrefs.setOnboardingDone(true)
    }

    /**
     * Posts a status from the screen that returned: the camera (9514) gives a photo (101) or a
     * video (102) at "path_result", or the items picked from its gallery button (104, the picker's
     * result: content Uris, each copied into a new status file and posted as a photo or a video
     * status, in order), the text status screen (9145) the typed text with its background colour
     * and font (the app's colour when none is given); the status is uploaded and published under
     * the user's statuses; a failure is logged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val path = data?.getStringExtra("path_result")
        val upload = when {
            requestCode == 9514 && resultCode == 101 && path != null -> statusRepository.uploadMedia(path, 1, false).ignoreElement()
            requestCode == 9514 && resultCode == 102 && path != null -> statusRepository.uploadMedia(path, 2, true).ignoreElement()
            requestCode == 9514 && resultCode == 104 -> Completable.concat(Matisse.obtainResult(data).map { picked ->
                Completable.defer {
                    val isVideo = !MediaTypeHelper.INSTANCE.isImage(getApplication(), picked)
                    val file = MediaFiles.createMediaFile(if (isVideo) 6 else 4)
                    UriCopier.copyToFile(picked, file)
                    statusRepository.uploadMedia(file.path, if (isVideo) 2 else 1, isVideo).ignoreElement()
                }.subscribeOn(Schedulers.io())
            })
            requestCode == 9145 && resultCode == Activity.RESULT_OK && data?.getStringExtra("text") != null ->
                statusRepository.uploadTextStatus(TextStatus(data.getStringExtra("text"), data.getStringExtra("fontName"),
                    data.getStringExtra("backgroundColor") ?: "#00796B"))
            else -> return
        }
        disposables.add(upload.subscribe({}, { Log.e("StatusViewModel", "status upload failed", it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
