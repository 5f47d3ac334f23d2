/*
 * View model the home screen shares with its pages: the search text typed in the home screen's
 * search box (pages observe getTextEvents), the messages found pending at start-up, and the
 * signed-in state of the user, which the home screen reads through userEvents while started.
 */
package app.status

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StatusViewModel(application: Application) : AndroidViewModel(application) {

    private val textEvents = MutableLiveData<String>()
    private val userState = BehaviorSubject.create<Boolean>()
    private var started = false
    private var synced = false

    /** Messages loaded at start-up that still wait to be sent. */
    var pending: List<*> = emptyList<Any>()
        private set

    fun getTextEvents(): LiveData<String> = textEvents

    fun search(text: String) {
        textEvents.value = text
    }

    fun setPending(list: List<*>) {
        pending = list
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

    /** Marks the first sync after onboarding as done for this session. */
    fun markSynced() {
        synced = true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
