/*
 * Status page of the home screen: my statuses (with their seen counts) above the contacts whose
 * statuses are stored, shown by UserStatusAdapter with their seen rings and the latest status's
 * preview, unseen first; the home screen's search text filters the contacts by name.
 */
package app.status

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
import app.media.ChatRepository

class StatusFragment : BaseFragment() {

    private var adapter: UserStatusAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val repository = ChatRepository.getInstance()
        val myStatuses = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = StatusAdapter(repository.myStatuses, emptyList(), context)
        }
        adapter = UserStatusAdapter(repository.statusesQuery, true, context, null)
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

    override fun setFilter(query: String) {
        adapter?.filter(query)
    }
}
