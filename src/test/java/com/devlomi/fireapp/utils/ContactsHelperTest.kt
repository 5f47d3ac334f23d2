/*
 * Tests the contact sync against an in-test contacts provider registered under the contacts
 * authority. The provider answers three kinds of query: phone lookup, one contact's numbers, and
 * the contact list. signInWith installs the provider, sets the US country code, and seeds the
 * backend with Alice's registered number and user record. sync subscribes to the sync task and
 * pumps the backend until the task succeeds, fails or five seconds pass. One test checks the saved
 * user, the uploaded contacts map and name lookups; the other makes reading one contact's numbers
 * throw.
 */
package com.devlomi.fireapp.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.preference.PreferenceManager
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Address-book sync against phoneNumbers/ and users/, and contact-name lookups. */
@RunWith(RobolectricTestRunner::class)
class ContactsHelperTest {

    /** The device address book: Alice (a number of hers and the user's own number) and Carol (hers and a carrier code). */
    open class AddressBook : ContentProvider() {
        /**
         * Each entry holds an id, a display name and phone numbers; the numbers query matches the
         * id as a string.
         */
        private val people = listOf(
            Triple(1, "Alice", listOf("(555) 010-0111", "+15550100")),
            Triple(2, "Carol", listOf("555-010-0199", "*100#"))
        )

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val path = uri.toString()
            return when {
                path.startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString()) -> {
                    // Lookup keeps the last seven digits of the requested number and matches any
                    // contact whose number, stripped to digits, ends with them. For +15550100111
                    // the seven digits are 0100111, which matches Alice's (555) 010-0111.
                    val wanted = uri.lastPathSegment!!.filter { it.isDigit() }.takeLast(7)
                    MatrixCursor(arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)).apply {
                        people.filter { p -> p.third.any { it.filter(Char::isDigit).endsWith(wanted) } }
                            .forEach { addRow(arrayOf(it.second)) }
                    }
                }
                path.startsWith(Phone.CONTENT_URI.toString()) ->
                    MatrixCursor(arrayOf(Phone.NUMBER)).apply {
                        // The first selection argument is taken as the contact id; first throws if
                        // no contact has that id.
                        people.first { it.first.toString() == args!![0] }.third.forEach { addRow(arrayOf(it)) }
                    }
                else -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)).apply {
                    // Any other URI returns the id and name of every contact.
                    people.forEach { addRow(arrayOf(it.first.toString(), it.second)) }
                }
            }
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The same address book, but reading Carol's numbers fails. */
    class FailingAddressBook : AddressBook() {
        /**
         * Only queries whose first argument is "2", Carol's id, throw, so the contact list and
         * Alice's numbers still load.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            if (args?.firstOrNull() == "2") throw IllegalStateException("address book closed") else super.query(uri, projection, selection, args, sort)
    }

    /** Signs in as me (country US) with [book] as the address book; Alice's number is registered. */
    private fun signInWith(book: Class<out AddressBook>): android.content.Context {
        val context = TestAccounts.start("me", "+15550100")
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("country_code", "US").commit()
        Robolectric.setupContentProvider(book, ContactsContract.AUTHORITY)
        // The backend key is +15550100111, while the address book holds (555) 010-0111; the sync
        // is expected to reach this key with the US country code set above.
        TestAccounts.put("phoneNumbers/+15550100111", "alice")
        TestAccounts.put("users/alice", mapOf("phone" to "+15550100111", "status" to "hey"))
        return context
    }

    /** Runs one sync until it ends: true when it completed, false when it failed. */
    private fun sync(): Boolean? {
        // Stays null if the sync neither completes nor fails within five seconds, so a timeout can
        // be told apart from a failure.
        var ended: Boolean? = null
        ContactsHelper.createSyncTask(true).subscribe({ ended = true }, { ended = false })
        val end = System.currentTimeMillis() + 5000
        while (ended == null && System.currentTimeMillis() < end) TestAccounts.idle()
        return ended
    }

    @Test
    fun syncSavesRegisteredContactsAndUploadsTheMap() {
        val context = signInWith(AddressBook::class.java)
        sync()

        val alice = ChatRepository.getInstance().getUserByUid("alice")
        assertEquals("Alice", alice.userName)
        // Alice is saved under her address-book name and flagged as stored in contacts.
        assertTrue(alice.isStoredInContacts)
        // The upload maps each uid to a name and a number; Alice's entry uses her registered
        // number, and Carol has none.
        assertEquals(mapOf("alice" to mapOf("name" to "Alice", "number" to "+15550100111")), TestAccounts.valueAt("contacts/me"))
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("contacts_synced", false))
        assertEquals("Alice", ContactsHelper.resolveContactName("+15550100111"))
        // An unknown number has no lookup row, so the number itself is returned.
        assertEquals("+15550100999", ContactsHelper.resolveContactName("+15550100999"))
    }

    @Test
    fun aFailedAddressBookReadFailsTheSyncAndKeepsTheUploadedContacts() {
        signInWith(FailingAddressBook::class.java)
        // An entry uploaded earlier that does not appear in the address book.
        TestAccounts.put("contacts/me/dave", mapOf("name" to "Dave", "number" to "+15550100222"))

        // Reading Carol's numbers throws, so the task errors and sync returns false.
        assertEquals(false, sync())
        // Dave's earlier upload is left as it was, so a failed sync does not overwrite the
        // contacts map.
        assertEquals(mapOf("dave" to mapOf("name" to "Dave", "number" to "+15550100222")), TestAccounts.valueAt("contacts/me"))
    }
}
