/*
 * Reads the device address book, matches its numbers against Firebase to find registered users,
 * and turns vCards, picker results and selection groups into ContactGroup lists. For a sync,
 * createSyncTask wraps syncContacts, which subscribes on the io scheduler to
 * buildContactsObservable. That stream takes each contact from emitContacts, emits one item per
 * phone, normalizes the number, looks up a uid under phoneNumbersRef and then the user record
 * under usersRef. Each resolved User goes through saveUser, which stores it locally and, when
 * uploading, adds it to a shared map that uploadContacts writes once the stream completes.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.devlomi.fireapp.model.realms.ParcelableString as PhoneNumber
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import app.contacts.Contact
import app.contacts.ContactGroup
import ezvcard.Ezvcard
import ezvcard.VCard
import app.firebase.sync.CurrentUser
import app.contacts.ContactGroup as ContactSelectionGroup
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList
import com.wafflecopter.multicontactpicker.ContactResult
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.ContentLimits as FirebaseRefs
import app.util.observeSingleValue
import app.util.setValueTask
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Date

object ContactsHelper {

    /**
     * Cold observable: each subscription runs a fresh address-book query on the subscribing
     * thread, so the subscribeOn in syncContacts decides where these queries run.
     */
    private fun createContactsObservable(context: Context): Observable<Contact> {
        return Observable.create { emitter -> emitContacts(context, emitter) }
    }

    private fun emitContacts(
        context: Context,
        emitter: ObservableEmitter<Contact>
    ) {

        val contacts = ArrayList<Contact>()
        // Only _ID and DISPLAY_NAME are projected because the phones come from a second query per
        // contact.
        val cursor1 = context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
            ),
            ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'", /* Only select contacts which is in visible group in contact app */
            null,
            ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"/* Sort ASC by name */
        )
        if (cursor1 != null) {
            // the last phones cursor that was opened, closed when the loop ends
            var openCursor: Cursor? = null
            try {
                while (cursor1.moveToNext()) {
                    val name =
                        cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    val contactId =
                        cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts._ID))

                    val selectionArgs = arrayOf(contactId)
                    val contact = Contact()

                    contact.id = contactId.toInt()
                    contact.name = name

                    // One Phone-table query per contact, matched on CONTACT_ID; a null cursor
                    // skips the contact without emitting it.
                    val cursor2 = context.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, /* columns */
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        selectionArgs,
                        null
                    ) ?: continue
                    openCursor = cursor2
                    // On an empty cursor moveToFirst leaves it after the last row, so a contact
                    // without numbers is still emitted with an empty phones list.
                    cursor2.moveToFirst()

                    val phones = ArrayList<String>()
                    while (!cursor2.isAfterLast) {
                        val number =
                            cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        // Dedupe is by exact string only: "0555 123" and "0555123" both stay and
                        // are normalized separately downstream.
                        if (!phones.contains(number)) {
                            phones.add(number)
                        }
                        cursor2.moveToNext()
                    }
                    contact.phones = phones
                    contacts.add(contact)
                    // Emitted per contact, so downstream stages start work before the whole
                    // address book has been read.
                    emitter.onNext(contact)
                    cursor2.close()

                }
            } catch (e: Exception) {
                // A failure mid-loop stops reading further contacts and fails the stream, so no
                // partial list is uploaded.
                e.printStackTrace()
                emitter.tryOnError(e)
            } finally {
                cursor1.close()
                // Closes the last phones cursor when an exception skipped its close inside the
                // loop.
                openCursor?.close()
                // Completion sits in finally; after a caught failure the stream has already
                // ended with the error, so only a normal end triggers uploadContacts.
                emitter.onComplete()
            }
        }


    }

    @JvmStatic
    fun isInContacts(context: Context, phone: String?): Boolean {
        // Uri.encode keeps characters such as '+' or '#' from being read as URI syntax in the
        // appended path segment.
        var phoneUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phone)
        )

        val PHONE_NUMBER_PROJECTION = arrayOf(
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.DISPLAY_NAME
        )

        var cursor: Cursor? = null
        try {
            cursor = context.getContentResolver()
                .query(phoneUri, PHONE_NUMBER_PROJECTION, null, null, null)
            if (cursor != null) {
                // True only when at least one address-book row matches; a null cursor or any
                // exception yields false.
                return if (cursor.moveToFirst()) {
                    true
                } else false

            }
        } catch (e: Exception) {
            return false
        } finally {
            // Runs on every path, including the early returns, so the cursor is always released.
            if (cursor != null) {
                cursor.close()
            }
        }
        return false
    }

    @JvmStatic
    fun parseVcardFile(context: Context, uri: Uri?): List<VCard> {
        val contentResolver = context.contentResolver
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri!!)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return emptyList()
        }

        val reader = inputStream?.reader(Charsets.UTF_8)
        val sBuffer = StringBuffer("")
        try {
            do {
                // The file is decoded as UTF-8, one Char at a time; -1 marks the end of the stream.
                val read = reader!!.read()
                if (read == -1)
                    break
                sBuffer.append(read.toChar())
            } while (true)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val vcardString = String(sBuffer)
        // parse(...).all() returns every card in the text, so a file holding three contacts yields
        // three entries.
        val vcardList = Ezvcard.parse(vcardString).all()

        return vcardList

    }

    @JvmStatic
    fun convertVCards(vcards: List<VCard>): List<ContactGroup> {
        val contactModels = mutableListOf<ContactGroup>()
        for (vcard in vcards) {

            val formattedName = vcard.formattedName?.value

            val telephoneNumbers = vcard.telephoneNumbers

            // Unlike the other mappers, duplicate numbers within one card are kept.
            val parcelables = RealmList<PhoneNumber>().apply {
                for (number in telephoneNumbers) {
                    add(PhoneNumber(number.text))
                }
            }

            contactModels.add(ContactGroup(formattedName, parcelables))
        }
        return contactModels
    }

    @JvmStatic
    fun mapContactResults(results: List<ContactResult>): List<ContactGroup> {
        val contactModels = mutableListOf<ContactGroup>()
        for (result in results) {
            val parcelables = RealmList<PhoneNumber>().apply {
                for (phone in result.phoneNumbers) {
                    // Duplicate detection relies on contains, so whether two PhoneNumber instances
                    // count as equal follows PhoneNumber's equals.
                    if (!contains(PhoneNumber(phone.number))) {
                        add(PhoneNumber(phone.number))
                    }
                }
            }
            // Every result produces a group, even one with no numbers.
            contactModels.add(ContactGroup(result.displayName, parcelables))

        }


        return contactModels
    }

    @JvmStatic
    fun mapContactGroups(groups: List<ContactSelectionGroup?>): List<ContactGroup> {
        val contactModels = mutableListOf<ContactGroup>()

        groups.forEach {
            // Null entries in the list are skipped.
            it?.let {

                val numbers = it.numbers
                val name = it.name
                val parcelables = RealmList<PhoneNumber>().apply {
                    for (i in 0 until numbers.size) {
                        // Assumes numbers holds PhoneNumber instances; any other element throws
                        // ClassCastException.
                        val number = numbers[i] as PhoneNumber

                        // selected is indexed in parallel with numbers, so it must be at least as
                        // long; e.g. numbers [A,B,A] with selected [true,false,true] gives [A].
                        if (it.selected[i] && !contains(number)) {
                            add(number)
                        }

                    }

                }

                // Groups with no selected numbers are dropped, unlike in mapContactResults.
                if (!parcelables.isEmpty()) {
                    contactModels.add(ContactGroup(name, parcelables))
                }


            }

        }


        return contactModels
    }


    @JvmStatic
    fun resolveContactName(phone: String): String? {
        val context = MyApp.getContext()
        // Prefer the address-book name; fall back to the phone number itself
        // if no contact matches (or the lookup fails).
        var name: String? = phone
        try {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone)
            )
            val projection =
                arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)

            val cursor = context.contentResolver.query(
                uri,
                projection,
                null,
                null,
                null
            )
            cursor?.let {
                if (it.moveToFirst()) {
                    // Column 0 is DISPLAY_NAME, the only projected column; the first matching row
                    // wins.
                    name = it.getString(0)
                }
                it.close()
            }
        } catch (e: Exception) {
        }
        return name
    }


    /**
     * sync of the contacts to firebase.
     */
    @JvmStatic
    fun createSyncTask(upload: Boolean): Completable {
        // The repository is obtained when the task is built, not when it is subscribed.
        val databaseManager = ChatRepository.getInstance()
        // Nothing runs until the Completable is subscribed, and each subscription repeats the
        // whole sync.
        return Completable.create { emitter ->
            syncContacts(upload, databaseManager, emitter)
        }
    }

    /**
     * Complete the entire sync process. The entire process was finished if it completed
     * (onComplete was called) or finished with error (onError is called)
     */
    private fun syncContacts(
        upload: Boolean,
        databaseManager: ChatRepository,
        emitter: CompletableEmitter
    ) {
        // Collects uid to {name, number} from saveUser and is read only in the completion
        // callback, after every user has arrived.
        val map = HashMap<String, Map<String, String>>()

        // subscribeOn moves the address-book query and the synchronous mapping steps onto an io
        // thread.
        buildContactsObservable()
            .subscribeOn(Schedulers.io())
            .subscribe({ user ->
                saveUser(upload, map, databaseManager, user)
            }, { emitter.onError(it) }, {
                // Runs only after every user has been saved, so the map is complete when uploaded;
                // an error anywhere skips the upload and fails the task.
                uploadContacts(map, emitter)
            })
    }

    /** @param map is the users to upload
     * @param emitter is the parent emitter.
     * we should complete it to tell the caller that the process is finished
     */
    private fun uploadContacts(
        map: HashMap<String, Map<String, String>>,
        emitter: CompletableEmitter
    ) {
        if (map.isNotEmpty()) {
            val ref = FirebaseRefs.contactsRef
                .child(CurrentUser.currentUid)
            // setValueTask replaces the whole node under the current uid with this map, so entries
            // missing from this sync are removed remotely.
            ref.setValueTask(map)
                .subscribe({
                    // The synced flag and timestamp are written only after the write succeeds; a
                    // failed write leaves them unchanged.
                    AppPrefs.setContactsSynced(true)
                    AppPrefs.setLastContactsSync(Date().time)
                    emitter.onComplete()
                }, {
                    emitter.onError(it)
                })
        } else {
            // With nothing to upload, either because upload is false or no user matched, the
            // remote node is left as it was, yet the sync still counts as done.
            AppPrefs.setContactsSynced(true)
            AppPrefs.setLastContactsSync(Date().time)
            emitter.onComplete()
        }
    }

    private fun saveUser(
        upload: Boolean,
        map: HashMap<String, Map<String, String>>,
        databaseManager: ChatRepository,
        user: User
    ) {
        // Keyed by uid, so two contacts resolving to the same user keep only the last one's name
        // and number.
        if (upload) {
            map[user.uid] = mapOf(
                "name" to user.userName,
                "number" to user.phone
            )
        }
        // A new user is inserted; an existing one goes through copyUserFields with the
        // contact-derived name and the stored-in-contacts flag instead of being replaced.
        val realmUser = databaseManager.getUserByUid(user.uid)
        if (realmUser == null) {
            databaseManager.saveRealmObject(user)
        } else {
            databaseManager.copyUserFields(
                user,
                realmUser,
                user.userName,
                user.isStoredInContacts
            )
        }
    }

    /**
     * syncs the contacts and returns only the users who has the app
     *
     * @return user objects which contain the contact name and the phone number
     */
    private fun buildContactsObservable(): Observable<User> {
        val contactsObservable = createContactsObservable(MyApp.getContext())

        // Read once per build; a null value makes the normalize step throw, which RxJava turns
        // into onError and fails the sync.
        val countryCode = AppPrefs.getCountryCode()

        return contactsObservable
            //convert the phone number to international format
            .flatMap { contact ->
                Observable.fromIterable(contact.phones).map { contact to it }
            }
            .flatMap { pair ->
                val phone = normalizePhoneNumber(countryCode!!, pair.second) ?: ""
                // Pairs stay as (contact, phone) so the contact name is still at hand when the
                // user record arrives.
                Observable.just(phone).map { pair.first to it }
            }
            //look up the uid registered with this number
            .flatMap { (contact, number) ->
                if (number == AppPrefs.getPhoneNumber() || number.any { it in ".#$[]" }) {
                    // The user's own number, and one left unparsed with a character a database
                    // key can't hold (a code such as *100#), is dropped without any lookup.
                    Observable.empty<Pair<Contact, DataSnapshot>>()
                } else {
                    // The child keyed by the normalized number is read as a uid; a non-String
                    // value becomes null through the safe cast below.
                    FirebaseRefs.phoneNumbersRef.child(number)
                        .observeSingleValue()
                        .toObservable()
                        .map { snapshot ->
                            contact to snapshot
                        }
                }
            }
            .map { (contact, snapshot) ->
                contact to (snapshot.value as? String)
            }

            //get the full user information's
            .flatMap { (contact, uid) ->
                if (uid == null) {
                    // Numbers without a uid end here, so only registered users continue; a contact
                    // with two registered numbers can yield two users.
                    Observable.empty<Pair<Contact, DataSnapshot>>()
                } else {
                    // Inner lookups run concurrently in flatMap, so users arrive in completion
                    // order, not address-book order.
                    FirebaseRefs.usersRef.child(uid)
                        .observeSingleValue()
                        .toObservable()
                        .map { snapshot ->
                            contact to snapshot
                        }
                }
            }
            .map { (contact, snapshot) ->
                val user = snapshot.getValue(User::class.java)
                // An empty address-book name falls back to the phone stored in the user record.
                user?.userName = (if (contact.name.isEmpty()) user?.phone else contact.name)
                user?.isStoredInContacts = true
                // A missing user record makes getValue return null, and RxJava rejects a null
                // item, failing the stream.
                user?.uid = snapshot.key
                user
            }
            .flatMap { user ->
                Observable.just(user)
            }

    }

    private fun normalizePhoneNumber(countryCode: String, phone: String): String? {

        val phoneUtil = PhoneNumberUtil.createInstance(MyApp.getContext())

        var phoneNumber =
            phone//default it to the old phone number in case you could not parse it as a number.

        //for example , if your number is 05xxxxxxxx this will convert it to +9665xxxxxxx
        //and if the number is already in +966 this will do nothing
        try {
            // The region is used only for numbers without a leading '+'; e.g. "020 7946 0958" with
            // region GB formats to "+44 20 7946 0958", and the cleanup below gives
            // "+442079460958".
            phoneNumber = phoneUtil.format(
                phoneUtil.parse(phone, countryCode),
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
            )
        } catch (e: NumberParseException) {
            // On a parse failure the raw input continues unchanged to the character stripping.
            e.printStackTrace()
        }

        //clean any hyphen,brackets or spaces from the number
        return phoneNumber?.replace(" ", "")?.replace("-", "")?.replace("(", "")?.replace(")", "")
    }

    /**
     * checks the stored users against [FirebaseRefs.deletedUsersRef]
     * and clears the local data of every user found there
     */
    fun getCurrentContactsObservable(): Observable<Any> {
        val databaseManager = ChatRepository.getInstance()
        // Takes the stored contacts as they are at call time, and each uid gets one read of
        // deletedUsersRef.
        return Observable.fromIterable(databaseManager.getContactsQuery())
            .flatMap {
                val uid = it.uid
                FirebaseRefs.deletedUsersRef.child(uid)
                    .observeSingleValue()
                    .toObservable()
                    .map { snapshot -> snapshot to uid }

            }
            .flatMap { (snapshot, uid) ->
                if (snapshot.exists()) {
                    // Any existing node counts as deleted, whatever its value.
                    databaseManager.clearUserData(uid, true)
                }
                // Emits no items; subscribers learn only through onComplete that every check has
                // finished.
                Observable.empty<Any>()
            }
    }

}
