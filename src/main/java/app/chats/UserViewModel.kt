/*
 * Activity-scoped view model of the chat list's avatar taps: the last tapped row and its user,
 * for whoever shows that user.
 */
package app.chats

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.devlomi.fireapp.model.realms.User

class UserViewModel : ViewModel() {
    private val avatarClicks = MutableLiveData<Pair<Int, User>>()

    fun getAvatarClicks(): LiveData<Pair<Int, User>> = avatarClicks

    fun onAvatarClicked(position: Int, user: User) {
        avatarClicks.value = position to user
    }
}
