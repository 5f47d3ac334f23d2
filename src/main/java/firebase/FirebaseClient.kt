/*
 * Call signalling through the Realtime Database for CallController (MyApp builds it from the
 * database root): it keeps the listeners that CallController registers for signalling events.
 */
package firebase

import com.google.firebase.database.DatabaseReference
import com.google.gson.Gson

class FirebaseClient(private val database: DatabaseReference, private val gson: Gson) {

    interface Listener

    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        listeners += listener
    }
}
