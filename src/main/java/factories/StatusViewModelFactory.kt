/*
 * Builds the home screen's StatusViewModel for its application.
 */
package factories

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.status.StatusViewModel

class StatusViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    /**
     * create ignores modelClass and returns a StatusViewModel whatever is asked, so the cast to T
     * holds only when StatusViewModel was requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StatusViewModel(application) as T
}
