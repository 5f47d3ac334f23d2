/*
 * Writes a node with one null child to the Firebase database and reads it once as a map. It checks
 * that the null child is dropped, the number comes back as a Long, and the missing child reports
 * false.
 */
package app.util

import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseKtTest {

    @Test fun readsANodeOnceAndKeepsItsChildrenWithValues() {
        val group = FirebaseDatabase.getInstance().getReference("groups/g1/info")
        group.setValue(mapOf("name" to "Team", "photo" to null, "count" to 3))

        val read = group.observeSingleValue().map { it.toMap() }.test()
        val exists = group.child("photo").valueSingle.test()
        // Idling the main looper delivers the database callbacks before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()

        read.assertValue(mapOf("name" to "Team", "count" to 3L))
        exists.assertValue(false)
    }
}
