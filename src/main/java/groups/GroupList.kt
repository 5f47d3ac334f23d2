/*
 * Lists the groups of the signed-in user that the local store holds (User rows marked as groups),
 * for the group list ProfileViewModel keeps in the preferences after a profile save.
 * query(phone, filter) says whose groups and which names ("" = every name); the local store only
 * holds the signed-in user's own groups, so the phone names that user. groupList answers the
 * group ids.
 */
package groups

import android.content.Context
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm

class GroupList private constructor() {

    class Query(val phone: String, val nameFilter: String)

    fun query(phone: String, nameFilter: String): Query = Query(phone, nameFilter)

    @Throws(GroupException::class)
    fun groupList(query: Query): List<String> {
        try {
            return Realm.getDefaultInstance().use { realm ->
                realm.where(User::class.java)
                    .equalTo("isGroupBool", true)
                    .contains("userName", query.nameFilter)
                    .findAll()
                    .map { it.uid }
            }
        } catch (e: Exception) {
            throw GroupException(e)
        }
    }

    companion object {
        @JvmStatic
        fun from(context: Context): GroupList = GroupList()
    }
}
