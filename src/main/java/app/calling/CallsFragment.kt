/*
 * Calls page of the home screen: the call log, newest first, shown by MessageSearchAdapter (name,
 * missed/received icon, time, a call-back button); the home screen's search text filters it by
 * name. A long press starts the selection mode through the host (ActionModeHost), where taps add or
 * remove calls and delete removes the selected calls from the log. A row's button calls the other
 * side again through CallStarter, as a video call when the logged call was one.
 */
package app.calling

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AdRecyclerBinding
import app.cards.BaseFragment
import app.chatui.MessageSearchAdapter
import app.firebase.sync.CurrentUser
import app.main.ActionModeHost
import app.media.ChatRepository
import app.status.StatusViewModel
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.utils.CallStarter
import com.devlomi.hidely.hidelyviews.HidelyImageView

class CallsFragment : BaseFragment(), MessageSearchAdapter.OnMessageActionListener, ActionMode.Callback {

    private var adapter: MessageSearchAdapter? = null
    private val selectedCalls = ArrayList<FireCall>()
    private var actionMode: ActionMode? = null
    private val sharedViewModel: StatusViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        adapter = MessageSearchAdapter(ChatRepository.getInstance().callsSorted, selectedCalls, context, this)
        // The page's layout (AdRecyclerBinding): a banner ad above the call list.
        val binding = AdRecyclerBinding.inflate(inflater, container, false)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        setAdView(binding.adView)
        load(binding.adView, "Calls")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedViewModel.getTextEvents().observe(viewLifecycleOwner) { text -> setFilter(text) }
    }

    override fun setFilter(query: String) {
        adapter?.filter(query)
    }

    /** In selection mode a tap adds or removes the call; otherwise it does nothing. */
    override fun onMessageClicked(checkMark: HidelyImageView, view: View, message: FireCall) {
        if (actionMode != null) toggle(message)
    }

    override fun onMessageLongClicked(checkMark: HidelyImageView, view: View, message: FireCall) {
        if (actionMode == null) (activity as? ActionModeHost)?.startToolbarActionMode(this)
        toggle(message)
    }

    override fun onStarClicked(view: View, message: FireCall) {
        CallStarter(requireActivity(), CurrentUser(), getDisposables()).startCall(message.isVideo, message.user?.uid)
    }

    /** Removing the last selected call ends the selection mode. */
    private fun toggle(call: FireCall) {
        if (!selectedCalls.remove(call)) selectedCalls.add(call)
        if (selectedCalls.isEmpty()) {
            actionMode?.finish()
        } else {
            actionMode?.title = selectedCalls.size.toString()
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionMode = mode
        mode.menuInflater.inflate(R.menu.menu_calls_ac, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (item.itemId != R.id.action_delete_calls) return false
        selectedCalls.forEach { ChatRepository.getInstance().deleteCall(it) }
        mode.finish()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        selectedCalls.clear()
        adapter?.notifyDataSetChanged()
    }
}
