/*
 * Fragment base that keeps the host context as an AnalyticsTracker and gives subclasses empty
 * session hooks.
 */
package app.analytics

import android.content.Context

import androidx.fragment.app.Fragment

open class BaseAuthFragment : Fragment() {

    private var listener: AnalyticsTracker? = null

    // Empty hooks for subclasses to override
    open fun onSessionStart() {}
    open fun onSessionStop() {}

    fun getListener() = listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null when the context is not an AnalyticsTracker.
        listener = context as? AnalyticsTracker
    }
}
