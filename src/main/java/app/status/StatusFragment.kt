/*
 * Status page of the home screen: my statuses (with their seen counts) above the contacts whose
 * statuses are stored, shown by UserStatusAdapter with their seen rings and the latest status's
 * preview, unseen first; the home screen's search text filters the contacts by name. A tap opens
 * the status viewer: on a contact, all of that contact's statuses; on one of mine, that status.
 */
package app.status

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.BaseFragment
import app.chatui.StatusAdapter
import app.chatui.UserStatusAdapter
import app.firebase.sync.CurrentUser
import app.media.ChatRepository
import com.devlomi.fireapp.activities.ViewStatusActivity
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.hidely.hidelyviews.HidelyImageView

class StatusFragment : BaseFragment() {

    private var adapter: UserStatusAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val repository = ChatRepository.getInstance()
        val myStatuses = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = StatusAdapter(repository.myStatuses, emptyList(), context).apply {
                setListener(object : StatusAdapter.StatusClickListener {
                    override fun onStatusClick(v: View, heartImageView: HidelyImageView?, status: Status) =
                        openViewer(CurrentUser.currentUid, status.statusId)

                    override fun onStatusLongClick(v: View, heartImageView: HidelyImageView?, status: Status) {}
                })
            }
        }
        adapter = UserStatusAdapter(repository.statusesQuery, true, context) { _, userStatuses ->
            openViewer(userStatuses.userId, null)
        }
        val contacts = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@StatusFragment.adapter
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(myStatuses)
            addView(contacts)
        }
    }

    private fun openViewer(uid: String, statusId: String?) {
        startActivity(Intent(requireContext(), ViewStatusActivity::class.java)
            .putExtra("uid", uid)
            .putExtra("extra-status-id", statusId))
    }

    override fun setFilter(query: String) {
        adapter?.filter(query)
    }
}
