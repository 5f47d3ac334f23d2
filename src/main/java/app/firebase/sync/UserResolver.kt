/*
 * Turns uids into User objects, using locally stored users where present and fetching the rest
 * remotely. The current user's uid is always skipped.
 */
package app.firebase.sync

import com.devlomi.fireapp.model.realms.User
import app.media.ChatRepository
import io.reactivex.Observable

object UserResolver {

    fun resolveUsers(uids: List<String>): Observable<List<User>> {

        val allUsers = arrayListOf<Observable<User?>>()

        uids.forEach {
            if (it != CurrentUser.currentUid) {
                //already stored so we don't need to fetch user data from network

                val storedUser = ChatRepository.getInstance().getUserByUid(it)
                if (storedUser != null) {
                    allUsers.add(Observable.just(storedUser))
                } else {
                    //search for user by UID
                    val userObservable = CurrentUser.fetchUserByUid(it).toObservable()
                     allUsers.add(userObservable)
                }

            }
        }

        // Merge subscribes to all sources at once, so the list follows completion order rather
        // than input order. Empty input emits one empty list.
        return Observable.merge(allUsers).toList().toObservable().map { it.filterNotNull().toMutableList() }


    }
}
