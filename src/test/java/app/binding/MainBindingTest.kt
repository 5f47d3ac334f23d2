/*
 * Robolectric test that inflates the profile page layout under the app theme and binds it with
 * MainBinding, then checks that the pager's id and the layout's own id still equal the fixed
 * numbers MainBinding is built around, so a change in generated resource ids fails here.
 */
package app.binding

import android.app.Activity
import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import com.devlomi.fireapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainBindingTest {
    // The profile page layout carries every view MainBinding looks up by its pinned number.
    @Test fun bindsTheProfilePageLayout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val themed = ContextThemeWrapper(activity, R.style.AppTheme)
        val binding = MainBinding.bind(LayoutInflater.from(themed).inflate(R.layout.main, null))
        assertEquals(2131363326, binding.pager.id)
        assertEquals(0x7f0d0090, R.layout.main)
    }
}
