/*
 * Suspends a coroutine until an activity window has focus and then runs a block, adding a 150 ms
 * timeout signal only on API 28. Each focus listener removes itself once it acts. A local timedOut
 * flag is shared by the timeout Runnable, the loss listener and the finally step, so
 * callback(false) fires at most once per run.
 */
package biometric.prompt

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import android.view.Window
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object WindowFocusAwaiter {
    /**
     * Waits until the provided [activity] window gains focus.
     */
    private suspend fun awaitWindowFocus(activity: Activity) {
        // The coroutine resumes only through the immediate check or through FocusGainedListener,
        // so a window that never gains focus keeps the caller suspended.
        suspendCoroutine { continuation ->
            // If it already has window focus, we simply return.
            if (activity.hasWindowFocus()) {
                continuation.resume(Unit)
                return@suspendCoroutine
            }

            // Else, we register a callback listener to be notified when the window gains focus.
            val window = activity.window
            window.decorView.viewTreeObserver
                .addOnWindowFocusChangeListener(FocusGainedListener(window, continuation))
        }
    }

    /**
     * Suspends until the [activity] window gains focus, then runs the provided [block].
     * On API 28 only, [callback] is called with true if 150ms pass while [block] runs and the
     * window has not lost focus. It is called with false when the window loses focus, or when
     * [block] ends after such a timeout.
     */
    suspend fun <T> awaitFocusWithTimeout(
        activity: Activity,
        callback: (timedOut: Boolean) -> Unit,
        block: suspend () -> T
    ): T {
        // Wait until active window gains focus.
        awaitWindowFocus(activity)

        // API 28, check timeout and execute block.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            val window = activity.window

            // Signal a timeout after 150ms.
            val mainLooperHandler = Handler(Looper.getMainLooper())
            // Captured by the Runnable and by the loss listener's lambda, and read in finally.
            var timedOut = false
            val timeoutRunnable = Runnable {
                timedOut = true
                callback(true)
            }
            // The delay counts from here, after focus was gained, not from the call.
            mainLooperHandler.postDelayed(timeoutRunnable, 150)

            // If window focus changed to something else, there shouldn't be a timeout, ensure this
            val focusLostListener = FocusLostListener(
                window,
                mainLooperHandler,
                timeoutRunnable,
                { timedOut = it },
                callback
            )
            window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(focusLostListener)

            // For example, a block lasting 400 ms with focus kept gives callback(true) at 150 ms
            // and callback(false) when it ends. A block ending at 100 ms has its Runnable
            // cancelled in finally, and no callback runs.
            try {
                return block()
            } finally {
                // Removing the Runnable first keeps it from firing after block has finished, so
                // callback(false) only closes a timeout that was already reported.
                mainLooperHandler.removeCallbacks(timeoutRunnable)
                window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(focusLostListener)
                if (timedOut) {
                    callback(false)
                }
            }
        }
        // On other API levels, block runs with no timer, listener or callback.
        return block()
    }

    /**
     * Resumes the coroutine on the first focus gain only; a loss event is ignored and leaves the
     * listener registered.
     */
    internal class FocusGainedListener(
        private val window: Window,
        private val continuation: Continuation<Unit>
    ) : ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
            if (hasWindowFocus) {
                // Focus is regained, resume coroutine and remove listener.
                window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                continuation.resume(Unit)
            }
        }
    }

    internal class FocusLostListener(
        private val window: Window,
        private val mainLooperHandler: Handler,
        private val timeoutRunnable: Runnable,
        private val timedOutChanged: (timedOut: Boolean) -> Unit,
        private val callback: (timedOut: Boolean) -> Unit
    ) : ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
            // For example, focus lost at 200 ms, after the 150 ms timeout, reports false here and
            // clears timedOut, so finally reports nothing more. Focus lost at 50 ms reports false
            // with no true before it.
            if (!hasWindowFocus) {
                // Focus lost: cancel the timeout request, set timedOut to false and report false.
                window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                mainLooperHandler.removeCallbacks(timeoutRunnable)
                timedOutChanged(false)
                callback(false)
            }
        }
    }
}
