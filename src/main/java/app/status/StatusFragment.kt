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
import androidx.fragment.app.activityViewModels
import app.binding.AdCardListBinding
import app.ui.components.StickyHeaderDecoration
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.UserStatuses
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
    private var headers: StickyHeaderDecoration? = null
    private var currentQuery = ""
    private val sharedViewModel: StatusViewModel by activityViewModels()

    /**
     * The page's layout (AdCardListBinding): a banner ad, my statuses in the card, the contacts'
     * statuses below under "Recent updates" and "Viewed updates" (StickyHeaderDecoration).
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val repository = ChatRepository.getInstance()
        val binding = AdCardListBinding.inflate(inflater, container, false)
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
        headers = StickyHeaderDecoration(context)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@StatusFragment.adapter
            addItemDecoration(headers!!)
        }
        binding.cardView.addView(myStatuses)
        setAdView(binding.adView)
        load(binding.adView, "Status")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedViewModel.getTextEvents().observe(viewLifecycleOwner) { text -> setFilter(text) }
    }

    override fun onResume() {
        super.onResume()
        val repository = ChatRepository.getInstance()
        showHeaders(if (currentQuery.isBlank()) repository.statusesQuery else repository.searchStatusesByName(currentQuery))
    }

    /** "Recent updates" above the first row, "Viewed updates" above the first contact seen in full. */
    private fun showHeaders(shown: List<UserStatuses>) {
        headers?.setHeaders(0, shown.indexOfFirst { it.isAreAllSeen },
            getString(R.string.recent_updates), getString(R.string.viewed_updates))
    }

    private fun openViewer(uid: String, statusId: String?) {
        startActivity(Intent(requireContext(), ViewStatusActivity::class.java)
            .putExtra("uid", uid)
            .putExtra("extra-status-id", statusId))
    }

    override fun setFilter(query: String) {
        currentQuery = query
        adapter?.filter(query)
        val repository = ChatRepository.getInstance()
        showHeaders(if (query.isBlank()) repository.statusesQuery else repository.searchStatusesByName(query))
    }
}
