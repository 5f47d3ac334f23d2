/*
 * Checks that the number picker returns only the numbers left ticked. Two contacts go in through
 * the "contactList" extra. The test expands each contact in the list, unticks one number under
 * each and taps the confirm button. The result intent must then hold Ann with only her second
 * number, because Bob has none left.
 */
package com.devlomi.fireapp.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactGroup
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.ParcelableString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Picked contacts open with all their numbers checked; unticking one number leaves it out
 * of the returned "contactList", and a contact with no number left is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class SelectContactNumbersActivityTest {

    @Test
    fun uncheckedNumbersAreLeftOut() {
        // Ann has two numbers and Bob one, so the list starts with the two contact rows only, as
        // the itemCount check confirms.
        val groups = arrayListOf(
            ContactGroup("Ann", listOf(ParcelableString("+111"), ParcelableString("+222"))),
            ContactGroup("Bob", listOf(ParcelableString("+333"))))
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectContactNumbersActivity::class.java)
            .putParcelableArrayListExtra("contactList", groups)
        val activity = Robolectric.buildActivity(SelectContactNumbersActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Running the main looper lets posted adapter changes happen, and the measure and layout
        // create the view holders. Without this step, findViewHolderForAdapterPosition returns
        // null and the !! throws.
        fun layout() { shadowOf(Looper.getMainLooper()).idle(); list.measure(0, 0); list.layout(0, 0, 1000, 2000) }
        layout()
        assertEquals(2, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // expand Ann
        layout()
        // Expanding Ann puts her numbers at positions 1 and 2, which pushes Bob down to 3.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // untick +111
        layout()
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // expand Bob
        layout()
        // Once Bob is expanded his single number sits at 4, after Ann(0), +111(1), +222(2) and
        // Bob(3).
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick() // untick +333
        activity.findViewById<android.view.View>(R.id.fab2)!!.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<ContactGroup>("contactList")!!
        // Bob is gone from the result because his only number was unticked.
        assertEquals(1, result.size)
        assertEquals("Ann", result[0].name)
        assertEquals(listOf("+222"), result[0].numbers.map { it.text })
    }
}
