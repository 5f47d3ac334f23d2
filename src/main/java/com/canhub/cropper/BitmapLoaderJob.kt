/*
 * Loads an image from a Uri off the main thread and delivers it to a CropImageView that is held
 * only weakly. start() launches a coroutine on the IO dispatcher in the activity's lifecycleScope.
 * It passes the result of BitmapUtils.decodeSampledBitmap, sized to width by height, through
 * BitmapUtils.orientateBitmapByExif and wraps both outputs in a Result. Any
 * exception becomes an error Result instead. onPostExecute() hands the result over on the main
 * thread, and cancel() cancels the job.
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

internal class BitmapLoaderJob(activity: FragmentActivity, cropImageView: CropImageView, uri: Uri) {

    private val activity: FragmentActivity = activity
    private val uri: Uri = uri
    /**
     * The weak reference keeps the loader from holding the view alive; onPostExecute() checks it
     * for null before use.
     */
    private val cropImageViewReference = WeakReference(cropImageView)
    /**
     * Stays null until start() runs, so calling cancel() first does nothing.
     */
    private var currentJob: Job? = null
    private val width: Int
    private val height: Int
    init {
        val displayMetrics = cropImageView.resources.displayMetrics
        // On dense screens the requested size is scaled down by the density
        var density = 1.0
        if (displayMetrics.density > 1) {
            // For example, widthPixels 1080 at density 2.625 gives width 411; density 1 or lower
            // leaves the pixels unscaled.
            density = 1.0 / displayMetrics.density
        }
        width = (displayMetrics.widthPixels * density).toInt()
        height = (displayMetrics.heightPixels * density).toInt()
    }

    fun cancel() {
        currentJob?.cancel()
    }

    fun uri(): Uri = uri

    internal suspend fun onPostExecute(result: Result) {
        withContext(Dispatchers.Main) {
            val imageView = cropImageViewReference.get()
            // Delivers only if the job is still active and the view still exists.
            if (coroutineContext.isActive && imageView != null) {
                imageView.onSetImageUriAsyncComplete(
                    BitmapLoadingWorkerJob.Result(result.uri(), result.bitmap(), result.loadSampleSize(), result.degreesRotated(), false, false, result.error())
                )
            } else {
                // Nobody will take the bitmap, so it is recycled here; error results carry null
                // and skip this.
                result.bitmap()?.recycle()
            }
        }
    }

    // Outcome of a load: the bitmap with its sample size and rotation, or the error
    class Result {
        private val uri: Uri
        private val bitmap: Bitmap?
        private val loadSampleSize: Int
        private val degreesRotated: Int
        private val error: Exception?

        constructor(uri: Uri, bitmap: Bitmap?, sampleSize: Int, degreesRotated: Int) {
            this.uri = uri
            this.bitmap = bitmap
            loadSampleSize = sampleSize
            this.degreesRotated = degreesRotated
            error = null
        }

        constructor(uri: Uri, error: Exception?) {
            this.uri = uri
            bitmap = null
            loadSampleSize = 0
            degreesRotated = 0
            this.error = error
        }

        fun bitmap(): Bitmap? = bitmap

        fun degreesRotated(): Int = degreesRotated

        fun error(): Exception? = error

        fun loadSampleSize(): Int = loadSampleSize

        fun uri(): Uri = uri
    }

    fun start() {
        currentJob = activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Checking before each step lets a cancellation between the two calls skip the
                // remaining work.
                if (coroutineContext.isActive) {
                    val sampled = BitmapUtils.decodeSampledBitmap(activity, uri, width, height)
                    if (coroutineContext.isActive) {
                        val rotated = BitmapUtils.orientateBitmapByExif(sampled.bitmap, activity, uri)
                        onPostExecute(
                            Result(
                                uri,
                                rotated.bitmap,
                                sampled.sampleSize,
                                rotated.degrees
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                onPostExecute(Result(uri, e))
            }
        }
    }

    companion object
}
