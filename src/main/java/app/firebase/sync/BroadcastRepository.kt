/*
 * The signed-in user's broadcast lists kept in the database (broadcasts/<uid>/<broadcastId> with a
 * name and the member uids under users). observeBroadcasts saves each list into the local store as
 * a broadcast chat (a User marked as broadcast, holding its Conversation), so that the lists come
 * back when the profile is set up after a new sign-in; it emits them and completes, or completes
 * with nothing when the user has none.
 */
package app.firebase.sync

import app.media.ChatRepository
import app.media.ContentLimits
import app.util.observeSingleValue
import com.devlomi.fireapp.model.realms.Conversation
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.reactivex.Observable
import io.realm.RealmList

class BroadcastRepository {

    fun observeBroadcasts(uid: String): Observable<List<User>> {
        return ContentLimits.databaseRef.child("broadcasts").child(uid).observeSingleValue()
            .map { snapshot -> snapshot.children.map { saveBroadcast(it) } }
            .toObservable()
    }

    private fun saveBroadcast(snapshot: DataSnapshot): User {
        val name = snapshot.child("name").getValue() as? String
        val members = RealmList<User>()
        snapshot.child("users").children.forEach { member ->
            members.add(User().apply { setUid(member.key) })
        }
        val conversation = Conversation()
        conversation.setBroadcastId(snapshot.key)
        conversation.updateName(name)
        conversation.updateUsers(members)

        val broadcast = User()
        broadcast.setUid(snapshot.key)
        broadcast.setUserName(name)
        broadcast.setBroadcastBool(true)
        broadcast.setBroadcast(conversation)
        ChatRepository.getInstance().saveRealmObject(broadcast)
        return broadcast
    }
}
