/*
 * Checks, under Robolectric with native graphics, that a bitmap loader job started for a file URI
 * gets the image into a CropImageView. The test writes a 40 by 30 red PNG into the activity cache
 * and starts the job. It then pumps the main looper until the view reports an image URI or five
 * seconds pass. Finally it compares the job's URI, the view's URI, its whole-image rect and its
 * rotation.
 */
package com.canhub.cropper

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapLoaderJobTest {

    @Test fun loadsTheUriOffTheMainThreadAndHandsTheBitmapToTheView() {
        // The cropper asks EGL for the GPU's largest texture, which the test host has none of.
        BitmapUtils::class.java.getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 2048)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val file = File(activity.cacheDir, "pick.png")
        val picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { picked.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.fromFile(file)
        val view = CropImageView(activity)

        val job = BitmapLoaderJob(activity, view, uri)
        job.start()
        // Robolectric runs main-looper work only when the looper is idled, so this loop idles it
        // every 10 ms and stops at the first non-null imageUri; a job that never delivers fails
        // the asserts after about 5000 ms instead of hanging.
        val deadline = System.currentTimeMillis() + 5000
        while (view.imageUri == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(uri, job.uri())
        assertEquals(uri, view.imageUri)
        // The rect matches the 40 by 30 pixels written above, well under the 2048 texture size set
        // at the start.
        assertEquals(Rect(0, 0, 40, 30), view.wholeImageRect)
        assertEquals(0, view.rotatedDegrees)
    }
}
