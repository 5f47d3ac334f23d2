/*
 * View model the home screen shares with its pages: the search text typed in the home screen's
 * search box (pages observe getTextEvents), the messages found pending at start-up (sent on), and the
 * signed-in state of the user, which the home screen reads through userEvents while started.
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
import app.media.ServiceLauncher
import com.devlomi.fireapp.model.realms.TextStatus
import io.reactivex.disposables.CompositeDisposable
import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StatusViewModel(application: Application) : AndroidViewModel(application) {

    private val textEvents = MutableLiveData<String>()
    private val userState = BehaviorSubject.create<Boolean>()
    private var started = false
    private val statusRepository = StatusRepository()
    private val disposables = CompositeDisposable()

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

    /** Reads the signed-in state again; userEvents reports it. */
    fun refresh() {
        userState.onNext(FirebaseAuth.getInstance().currentUser != null)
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
     * video (102) at "path_result", the text status screen (9145) the typed text with its background
     * colour and font (the app's colour when none is given); the status is
     * uploaded and published under the user's statuses; a failure is logged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val path = data?.getStringExtra("path_result")
        val upload = when {
            requestCode == 9514 && resultCode == 101 && path != null -> statusRepository.uploadMedia(path, 1, false).ignoreElement()
            requestCode == 9514 && resultCode == 102 && path != null -> statusRepository.uploadMedia(path, 2, true).ignoreElement()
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
