/*
 * Supplies the profile setup screen with the photo the signed-in user already has (users/<uid>/photo),
 * so a returning user keeps it instead of being asked for a new one. getPhotoUrl emits only a
 * non-empty URL; nothing is emitted when there is no photo or no signed-in user.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media.ContentLimits
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UserPhotoViewModel : ViewModel() {
    private val photoUrl = MutableLiveData<String?>()

    fun getPhotoUrl(): LiveData<String?> = photoUrl

    fun loadPhoto() {
        val uid = FirebaseAuth.getInstance().uid ?: return
        ContentLimits.usersRef.child(uid).child("photo")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val url = snapshot.getValue() as? String
                    if (!url.isNullOrEmpty()) photoUrl.value = url
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }
}
