/*
 * Loads an image from a Uri off the main thread and delivers it to a CropImageView that is held
 * only weakly. h() launches a coroutine on the IO dispatcher in the activity's lifecycleScope. It
 * passes the result of BitmapUtils.decodeSampledBitmap, sized to a by b, through
 * BitmapUtils.orientateBitmapByExif and wraps both outputs in a b_3. Any
 * exception becomes an error b_3 instead. g() hands the result over on the main thread, and e()
 * cancels the job.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.canhub.cropper

import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class b_2(activity: FragmentActivity, cropImageView: CropImageView, uri: Uri) {

    private val e: FragmentActivity = activity
    private val f: Uri = uri
    /**
     * The weak reference keeps the loader from holding the view alive; g() checks it for null
     * before use.
     */
    private val c = WeakReference(cropImageView)
    /**
     * Stays null until h() runs, so calling e() first does nothing.
     */
    private var d: Job? = null
    private val a: Int
    private val b: Int
    init {
        val displayMetrics = cropImageView.resources.displayMetrics
        // On dense screens the requested size is scaled down by the density
        var density = 1.0
        if (displayMetrics.density > 1) {
            // For example, widthPixels 1080 at density 2.625 gives a = 411; density 1 or lower
            // leaves the pixels unscaled.
            density = 1.0 / displayMetrics.density
        }
        a = (displayMetrics.widthPixels * density).toInt()
        b = (displayMetrics.heightPixels * density).toInt()
    }

    fun e() {
        d?.cancel()
    }

    fun f(): Uri = f

    internal suspend fun g(result: b_3) {
        withContext(Dispatchers.Main) {
            val imageView = c.get()
            // Delivers only if the job is still active and the view still exists.
            if (coroutineContext.isActive && imageView != null) {
                imageView.onSetImageUriAsyncComplete(
                    BitmapLoadingWorkerJob.Result(result.e(), result.a(), result.d(), result.b(), false, false, result.c())
                )
            } else {
                // Nobody will take the bitmap, so it is recycled here; error results carry null
                // and skip this.
                result.a()?.recycle()
            }
        }
    }

    // Outcome of a load: the bitmap with its sample size and rotation, or the error
    class b_3 {
        private val a: Uri
        private val b: Bitmap?
        private val c: Int
        private val d: Int
        private val e: Exception?

        constructor(uri: Uri, bitmap: Bitmap?, sampleSize: Int, degreesRotated: Int) {
            a = uri
            b = bitmap
            c = sampleSize
            d = degreesRotated
            e = null
        }

        constructor(uri: Uri, error: Exception?) {
            a = uri
            b = null
            c = 0
            d = 0
            e = error
        }

        /**
         * The getters do not follow the field letters: b() returns the rotation d, and d() returns
         * the sample size c.
         */
        fun a(): Bitmap? = b

        fun b(): Int = d

        fun c(): Exception? = e

        fun d(): Int = c

        fun e(): Uri = a
    }

    fun h() {
        d = e.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Checking before each step lets a cancellation between the two calls skip the
                // remaining work.
                if (coroutineContext.isActive) {
                    val sampled = BitmapUtils.decodeSampledBitmap(e, f, a, b)
                    if (coroutineContext.isActive) {
                        val rotated = BitmapUtils.orientateBitmapByExif(sampled.bitmap, e, f)
                        g(
                            b_3(
                                f,
                                rotated.bitmap,
                                sampled.sampleSize,
                                rotated.degrees
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                g(b_3(f, e))
            }
        }
    }

    companion object a_2
}
