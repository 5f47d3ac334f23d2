/*
 * Checks both user-name listeners against one claimed and one unclaimed name. Each listener is
 * attached to a database get() and resumes a coroutine with a Boolean: true for the claimed alice,
 * false for the unclaimed bob.
 */
package com.devlomi.fireapp.activities.setup

import com.devlomi.fireapp.activities.main.UserNameCheckListener
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class UserNameCheckTest {

    /**
     * Runs the completion listener on whichever thread completes the task, so no main-looper pass
     * is needed.
     */
    private val direct = Executor { it.run() }

    @Test fun aClaimedUserNameIsTakenAndAnUnclaimedOneIsFree() = runBlocking {
        val userNames = FirebaseDatabase.getInstance().getReference("userNames")
        userNames.child("alice").setValue("uid-1")

        val takenOnSetup = suspendCancellableCoroutine<Boolean> { cont ->
            userNames.child("alice").get().addOnCompleteListener(direct, ExistenceListener(cont))
        }
        val takenOnEdit = suspendCancellableCoroutine<Boolean> { cont ->
            userNames.child("bob").get().addOnCompleteListener(direct, UserNameCheckListener(cont))
        }

        assertTrue(takenOnSetup)
        assertFalse(takenOnEdit)
    }
}
