/*
 * Checks that UserResolver.resolveUsers leaves out the signed-in uid. A user already stored
 * locally must come back as stored, and a user known only on the server must be fetched and then
 * stored.
 */
package app.firebase.sync

import app.media.ChatRepository
import com.devlomi.fireapp.model.realms.User
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserResolverTest {

    @Before
    fun setUp() {
        TestAccounts.start("me", "+15550100")
    }

    @Test
    fun resolvesStoredUsersFirstThenFetchesTheRest() {
        // u2 exists only locally, with a name the server doesn't hold.
        ChatRepository.getInstance().saveRealmObject(User().apply { uid = "u2"; userName = "Bob" })
        TestAccounts.put("users/u3", mapOf("phone" to "+15550103"))

        // "me" is in the input but must not appear in the result.
        val users = UserResolver.resolveUsers(listOf("u2", "me", "u3")).test().also { TestAccounts.idle() }.values()[0]
        // The uids are sorted before comparing, so the order of the result doesn't matter.
        assertEquals(listOf("u2", "u3"), users.map { it.uid }.sorted())
        assertEquals("Bob", users.first { it.uid == "u2" }.userName)
        assertEquals("+15550103", ChatRepository.getInstance().getUserByUid("u3").phone)
    }
}
