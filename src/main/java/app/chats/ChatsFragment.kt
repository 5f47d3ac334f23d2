/*
 * Shows the user's chats in a RecyclerView backed by a live RealmResults query, and keeps rows
 * current with Firebase Realtime Database listeners for typing state, voice-message seen flags and
 * last-message status. The listener objects are built once in onViewCreated, attached in onResume
 * and detached in onPause through a ListenerRegistry, so they are active only while the fragment
 * is resumed. A long press starts an ActionMode through the hosting ActionModeHost. While the mode
 * is open, selectedChats holds the picked chats, decides which pin, delete and exit-group items
 * are visible, and is cleared when the mode ends. Typing callbacks find a row by building a Chat
 * with only chatId set and looking it up with indexOf on the results.
 */
package app.chats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.BaseFragment
import app.main.ActionModeHost
import app.media.ChatRepository
import app.media.ContentLimits as DatabaseRefs
import app.media.GroupTypingListener
import app.media.ListenerRegistry
import app.media.NetworkUtils
import app.firebase.sync.CurrentUser
import app.firebase.sync.GroupManager
import app.status.StatusViewModel
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.ProfilePhotoActivity
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import app.messages.MessageTypes
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import v4.TypingText

/** Chat list with typing and message status listeners and a contextual
 *  multi-select action mode. */
class ChatsFragment : BaseFragment(), GroupTypingListener.Callback, ActionMode.Callback, ChatsAdapter.ChatListener {

    /**
     * Bound in bindViews during onCreateView; the typing callbacks use it to reach the holder of a
     * row that is currently on screen.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Created in setupRecycler; several callbacks dereference it with !!, so they depend on
     * onViewCreated having already run.
     */
    var adapter: ChatsAdapter? = null
    /**
     * Assigned in onViewCreated before setupRecycler; listenTyping and listenLastSeen use it with
     * !!, which holds because onResume comes after onViewCreated.
     */
    var chats: RealmResults<Chat>? = null
    /**
     * Built by initChatsListener, attached to chats in onResume and removed again in onPause.
     */
    private lateinit var chatsListener: OrderedRealmCollectionChangeListener<RealmResults<Chat>>

    /**
     * One listener instance serves every one-to-one typing ref; the chat id is read from the
     * snapshot, not from the registration.
     */
    private lateinit var typingListener: ValueEventListener
    /**
     * Registered on voice-message seen refs; when called, it marks the voice message as seen in
     * the repository.
     */
    private lateinit var lastSeenListener: ValueEventListener
    /**
     * Registered on message stat refs; when called, it writes the received Int stat into the
     * repository.
     */
    private lateinit var statusListener: ValueEventListener
    /**
     * Created lazily by listenTyping, holding one GroupTypingListener per active group chat; every
     * entry is stopped in onPause.
     */
    private var groupTypingListeners: MutableList<GroupTypingListener>? = null
    /**
     * Created in onViewCreated; it records every ref and listener pair that is added, so onPause
     * can detach them all with one removeAllListeners call.
     */
    private lateinit var listenerManager: ListenerRegistry
    private var adView: AdView? = null
    /**
     * Set in onAttach only when the host context implements ActionModeHost; onChatLongClick
     * dereferences it with !!.
     */
    private var callback: ActionModeHost? = null
    /**
     * The action-mode menu kept from onCreateActionMode; while it is null, every menu update is a
     * no-op through the safe calls.
     */
    private var menu: Menu? = null
    /**
     * Non-null exactly between onCreateActionMode and onDestroyActionMode; isActionMode tests only
     * this field.
     */
    private var actionMode: ActionMode? = null

    /**
     * Activity-scoped, so it is shared with sibling fragments; its text events feed setFilter.
     */
    private val sharedViewModel: StatusViewModel by activityViewModels()
    /**
     * Activity-scoped view model that receives avatar clicks.
     */
    private val userViewModel: UserViewModel by activityViewModels()

    /**
     * Filled by selectChat and emptied by deselectChat or onDestroyActionMode; the bulk actions
     * and the menu visibility all read it.
     */
    private val selectedChats = ArrayList<Chat>()
    private val chatRepository = GroupManager()
    /**
     * Holds the leave-group subscriptions and is exposed to the base class through getDisposables.
     */
    private val disposables = CompositeDisposable()

    private fun setupRecycler() {
        val chatList = chats
        // The true argument and this listener go to the adapter, which reports clicks back through
        // the ChatListener overrides below.
        adapter = ChatsAdapter(chatList, true, requireActivity(), this)
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Example: two chats selected with one pinned hides the pin item; two unpinned chats get the
     * plain pin icon; a single pinned chat shows the item with the pin-off icon.
     */
    private fun updateActionMenu(selectedCount: Int) {
        if (selectedCount > 1) {
            if (hasPinnedSelected()) {
                setPinVisible(false)
            } else {
                setPinVisible(true)
                setPinIcon(menu?.findItem(R.id.action_pin), false)
            }
        } else if (selectedCount == 1 && selectedChats.size == 1) {
            val chatPinState = selectedChats[0].isPinned
            setPinVisible(true)
            setPinIcon(menu?.findItem(R.id.action_pin), chatPinState)
        }
        updateMenuVisibility()
    }

    /**
     * A mixed selection of an active group and a one-to-one chat hides both items, since delete
     * needs no active group and exit needs all active groups.
     */
    private fun updateMenuVisibility() {
        menu?.findItem(R.id.action_delete_chats)?.isVisible = !hasGroupSelected()
        menu?.findItem(R.id.action_exit_group)?.isVisible = areAllSelectedGroups()
    }

    private fun setPinVisible(pinVisible: Boolean) {
        menu?.findItem(R.id.action_pin)?.isVisible = pinVisible
    }

    /**
     * The icon shows the action a tap will perform: a pinned chat shows pin-off, an unpinned one
     * shows pin.
     */
    private fun setPinIcon(pinMenuItem: MenuItem?, chatPinState: Boolean) {
        pinMenuItem?.setIcon(
            if (chatPinState) R.drawable.ic_pin_off_24dp
            else R.drawable.ic_pin_24_dp
        )
    }

    /**
     * For broadcast chats only, registers statusListener at messageStatRef/chatId/messageId when
     * the last message has a type other than 9999 and a stat other than 3; chats without a last
     * message are skipped.
     */
    private fun listenBroadcastPresence() {
        val chatList = chats ?: return
        for (chat in chatList) {
            val lastMessage = chat.lastMessage ?: continue
            val user = chat.user
            if (user != null && user.isBroadcastBool && lastMessage.type != 9999) {
                if (lastMessage.messageStat != 3) {
                    val statRef = DatabaseRefs.messageStatRef
                        .child(chat.chatId)
                        .child(lastMessage.messageId)
                    listenerManager.addValueListener(statRef, statusListener)
                }
            }
        }
    }

    /**
     * Single-chat form of the check in listenBroadcastPresence, used by chatsListener when a chat
     * is inserted.
     */
    private fun listenChatPresence(chatId: String, lastMessage: Message?) {
        if (lastMessage != null && lastMessage.type != 9999) {
            if (lastMessage.messageStat != 3) {
                val statRef = DatabaseRefs.messageStatRef.child(chatId)
                    .child(lastMessage.messageId)
                listenerManager.addValueListener(statRef, statusListener)
            }
        }
    }

    /**
     * Returns before touching refs when nobody is logged in, because the one-to-one path includes
     * the current uid.
     */
    private fun listenTyping() {
        if (!CurrentUser.isSignedIn()) return
        for (chat in chats!!) {
            val user = chat.user ?: continue
            // Active groups get a GroupTypingListener that reports back through showTypingUser and
            // clearGroupTyping; every other chat listens at typingStat/<user uid>/<current uid>.
            if (user.isGroupBool && user.group.isActive) {
                if (groupTypingListeners == null) {
                    groupTypingListeners = ArrayList<GroupTypingListener>()
                }
                val typingListener = GroupTypingListener(user.group.users, user.uid, this)
                groupTypingListeners!!.add(typingListener)
            } else {
                val chatId = user.uid
                val typeRef = DatabaseRefs.rootRef
                    .child("typingStat").child(chatId)
                    .child(CurrentUser.currentUid)
                listenerManager.addValueListener(typeRef, typingListener)
            }
        }
    }

    /**
     * Watches only voice messages the current user sent that are not yet marked seen, at
     * voiceMessageSeenRef/chatId/messageId; broadcast chats and chats without a user or last
     * message are skipped.
     */
    private fun listenLastSeen() {
        for (chat in chats!!) {
            val lastMessage = chat.lastMessage
            val user = chat.user
            if (user == null || user.isBroadcastBool || lastMessage == null) {
                continue
            }
            if (lastMessage.type != 9999 && lastMessage.isVoiceMessage) {
                if (lastMessage.fromId == CurrentUser.currentUid && !lastMessage.isVoiceMessageSeen) {
                    val seenRef = DatabaseRefs.voiceMessageSeenRef
                        .child(lastMessage.chatId).child(lastMessage.messageId)
                    listenerManager.addValueListener(seenRef, lastSeenListener)
                }
            }
        }
    }

    /**
     * Returns false for an empty selection because allGroups starts false; e.g. [group, group]
     * gives true and [group, one-to-one] gives false at the second chat.
     */
    private fun areAllSelectedGroups(): Boolean {
        var allGroups = false
        for (chat in selectedChats) {
            val isGroup = chat.user.isGroupBool && chat.user.group.isActive
            if (!isGroup) return false
            allGroups = true
        }
        return allGroups
    }

    /**
     * Nothing is deleted until the positive button is pressed; cancel keeps both the selection and
     * the mode.
     */
    private fun showDeleteChatsDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.delete_chats_dialog_title)
            .setMessage(R.string.delete_chats_can_not_be_undone)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.delete) { _, _ -> deleteSelectedChats() }
            .show()
    }

    /**
     * finishActionMode must come after the loop, because onDestroyActionMode clears selectedChats.
     */
    private fun deleteSelectedChats() {
        selectedChats.forEach {
            ChatRepository.getInstance().deleteChat(it.chatId)
        }
        finishActionMode()
    }

    private fun finishActionMode() {
        actionMode?.finish()
    }

    /**
     * Without connectivity it returns silently, with no dialog, and the action mode stays open.
     */
    private fun showExitGroupDialog() {
        if (!NetworkUtils.isConnected(MyApp.getContext())) {
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.delete_chats_dialog_title)
            .setMessage(R.string.exit_group_dialog_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.delete) { _, _ -> exitSelectedGroups() }
            .show()
    }

    /**
     * Each leave request runs asynchronously and its subscription goes into disposables; on
     * success leaveGroup runs, on error a toast is shown. The mode is finished right away, without
     * waiting for any result.
     */
    private fun exitSelectedGroups() {
        selectedChats.forEach {
            disposables.add(chatRepository.leaveGroup(it.chatId, CurrentUser.currentUid)
                .subscribe(Action { leaveGroup(it) }) { showLeaveError(it) })
        }
        finishActionMode()
    }

    /**
     * After the local exit, a GroupEvent built from the current user id is created for the group's
     * user.
     */
    private fun leaveGroup(chat: Chat) {
        ChatRepository.getInstance().leaveGroup(chat.chatId)
        GroupEvent(CurrentUser.currentUid, 4, null).createGroupEvent(chat.user, null)
    }

    private fun showLeaveError(throwable: Throwable) {
        Toast.makeText(requireContext(), R.string.error_leaving_group, Toast.LENGTH_SHORT).show()
    }

    /**
     * The ad container is stored through setAdView and read back through getAdView when
     * onViewCreated calls load.
     */
    private fun bindViews(view: View) {
        recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        setAdView(view.findViewById(R.id.ad_view_container))
    }

    /**
     * True when at least one selected chat is an active group; updateMenuVisibility uses it to
     * hide delete.
     */
    private fun hasGroupSelected(): Boolean {
        return selectedChats.any { it.user.isGroupBool && it.user.group.isActive }
    }

    private fun hasPinnedSelected(): Boolean {
        return selectedChats.any { it.isPinned }
    }

    private fun isActionMode(): Boolean {
        return actionMode != null
    }

    /**
     * The chat is added before the title is set, so the third selection shows "3".
     */
    private fun selectChat(view: View, chat: Chat) {
        selectedChats.add(chat)
        adapter?.select(view, chat)
        val size = selectedChats.size
        actionMode?.title = "" + size
        updateActionMenu(size)
    }

    /**
     * Removing the last selected chat ends the mode instead of updating the menu.
     */
    private fun deselectChat(holder: View, chat: Chat) {
        selectedChats.remove(chat)
        adapter?.deselect(holder, chat)
        actionMode?.title = "" + selectedChats.size
        if (selectedChats.isEmpty()) {
            finishActionMode()
        } else {
            updateActionMenu(selectedChats.size)
        }
    }

    private fun initStatusListener() {
        statusListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Returns early when snapshot.value is null, which prevents the !! on getValue from
                // running.
                if (snapshot.value == null) return
                val `val` = snapshot.getValue(Int::class.java)!!
                val messageId = snapshot.key
                val chatId = snapshot.ref.parent!!
                    .key
                ChatRepository.getInstance().setMessageStatusInChat(messageId, chatId, `val`)
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }
    }

    /**
     * Looks only at the first index of the first insertion range in each change set. If that
     * chat's last message has stat 0 or 1, it starts a status listener for it; other inserted
     * rows, deletions and modifications are ignored.
     */
    private fun initChatsListener() {
        chatsListener = OrderedRealmCollectionChangeListener<RealmResults<Chat>> { chatList, changeSet ->
            val insertRanges = changeSet.insertionRanges
            if (!insertRanges.isEmpty()) {
                val chat = chatList[insertRanges[0].startIndex]
                val lastMessage = chat!!.lastMessage
                if ((lastMessage?.messageStat == 0)
                    || lastMessage?.messageStat == 1
                ) {
                    val id = chat.chatId
                    listenChatPresence(id, lastMessage)
                }
            }
        }
    }

    private fun initTypingListener() {
        typingListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value == null) {
                    return
                }
                val typeStatus = snapshot.getValue(Int::class.java)!!
                val chaId = snapshot.ref.parent!!
                    .key
                val chat = Chat()
                chat.chatId = chaId
                // The probe Chat carries only chatId; a missing chat gives -1 and the update is
                // dropped.
                val position = chats?.indexOf(chat) ?: -1
                if (position == -1) {
                    return
                }
                // A row that is off screen has no holder, so the method returns before
                // typingStatHashmap is touched.
                val holder =
                    recyclerView.findViewHolderForAdapterPosition(position) as ChatsAdapter.ChatHolder?
                        ?: return
                adapter!!.typingStatHashmap[chat.chatId] = typeStatus
                val typingTextView = holder.typingText
                val lastSeenTextView = holder.lastSeenView
                val ivStatus = holder.statusImage
                // Status 1 shows the Typing string and 2 shows Recording_audio, while last seen
                // and the status icon are hidden.
                if (typeStatus == 1 || typeStatus == 2) {
                    lastSeenTextView.visibility = View.GONE
                    ivStatus.visibility = View.GONE
                    typingTextView.visibility = View.VISIBLE
                    when (typeStatus) {
                        1 -> typingTextView.text =
                            resources.getString(R.string.Typing)


                        2 -> typingTextView.text =
                            resources.getString(R.string.Recording_audio)


                        else -> return
                    }
                } else {
                    // Any other status clears the stored entry and restores last seen. The status
                    // icon comes back only for the current user's own last message that is neither
                    // type 9999 nor an info message.
                    adapter!!.typingStatHashmap.remove(chat.chatId)
                    typingTextView.visibility = View.GONE
                    lastSeenTextView.visibility = View.VISIBLE
                    val lastMessage = chats!![position]!!.lastMessage
                    if (lastMessage != null
                        && lastMessage.type != 9999
                        && !MessageTypes.isInfoMessage(lastMessage.type)
                        && lastMessage.fromId == CurrentUser.currentUid
                    ) {
                        ivStatus.visibility = View.VISIBLE
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
    }

    /**
     * Once the seen path has a value, the repository marks that voice message as seen; the same
     * snapshot.value guard applies.
     */
    private fun initPresenceListener() {
        lastSeenListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value == null) return
                val messageId = snapshot.key
                val chatId = snapshot.ref.parent!!
                    .key
                ChatRepository.getInstance().setVoiceMessageSeen(messageId, chatId)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
    }

    /**
     * Each chat's pin flag is flipped on its own. Because updateActionMenu hides pin when several
     * chats include a pinned one, a multi-chat toggle here pins them all.
     */
    private fun togglePinSelected() {
        for (chat in selectedChats) {
            if (chat.isPinned) {
                ChatRepository.getInstance().setPinned(chat.chatId, false)
            } else {
                ChatRepository.getInstance().setPinned(chat.chatId, true)
            }
        }
        finishActionMode()
    }

    override fun getAdView(): AdView? = adView

    override fun getDisposables(): CompositeDisposable = disposables

    /**
     * Runs the base class filter first, then the adapter's filter with the same query.
     */
    override fun setFilter(query: String) {
        super.setFilter(query)
        adapter?.filter(query)
    }

    override fun setAdView(adView: AdView?) {
        this.adView = adView
    }

    /**
     * Read from a boolean resource, so its value can differ by configuration.
     */
    override fun isDualPane(): Boolean = resources.getBoolean(R.bool.is_dual_pane)

    /**
     * Called by a GroupTypingListener; it restores a group row the same way the non-typing branch
     * of typingListener does.
     */
    override fun clearGroupTyping(roomId: String) {
        val chat = Chat()
        chat.chatId = roomId
        val position = chats!!.indexOf(chat)
        if (position == -1) {
            return
        }
        val chatThatHasUpdate = chats!![position]
        val holder =
            recyclerView.findViewHolderForAdapterPosition(position) as ChatsAdapter.ChatHolder?
                ?: return
        val lastSeenTextView = holder.lastSeenView
        val ivStatus = holder.statusImage
        val typingTextView = holder.typingText
        adapter!!.typingStatHashmap.remove(chatThatHasUpdate!!.chatId)
        typingTextView.visibility = View.GONE
        lastSeenTextView.visibility = View.VISIBLE
        val lastMessage = chats!![position]!!.lastMessage
        if (lastMessage != null
            && lastMessage.type != 9999
            && !MessageTypes.isInfoMessage(lastMessage.type)
            && lastMessage.fromId == CurrentUser.currentUid
        ) {
            ivStatus.visibility = View.VISIBLE
        }
    }

    /**
     * A null user or an unknown room is ignored. Any status is recorded in typingStatHashmap, but
     * only 1 and 2 change the views, showing the user name followed by " is " and the TypingText
     * wording.
     */
    override fun showTypingUser(typingStat: Int, roomId: String, user: User?) {
        val chat = Chat()
        chat.chatId = roomId
        val position = chats!!.indexOf(chat)
        if (position == -1) {
            return
        }
        if (user == null) {
            return
        }
        val chatThatHasUpdate = chats!![position]
        val holder =
            recyclerView.findViewHolderForAdapterPosition(position) as ChatsAdapter.ChatHolder?
                ?: return
        adapter!!.typingStatHashmap[chatThatHasUpdate!!.chatId] = typingStat
        val typingTextView = holder.typingText
        val lastSeenTextView = holder.lastSeenView
        val ivStatus = holder.statusImage
        if (typingStat == 1 || typingStat == 2) {
            lastSeenTextView.visibility = View.GONE
            ivStatus.visibility = View.GONE
            typingTextView.visibility = View.VISIBLE
            typingTextView.text =
                user.userName + " is " + TypingText.format(activity, typingStat)
        }
    }

    /**
     * Has effect only outside action mode; onCreateActionMode sets the title to "1" and then
     * selectChat sets it to the real count.
     */
    override fun onChatLongClick(chat: Chat, holder: View) {
            if (!isActionMode()) {
                callback!!.startToolbarActionMode(this)
                selectChat(holder, chat)
            }
    }

    /**
     * Chats without a user are ignored; the position and user go to userViewModel.
     */
    override fun onAvatarClick(holder: Int, chat: Chat?) {
            if (chat != null) {
                val user = chat.user
                if (user != null) {
                    userViewModel.onAvatarClicked(holder, user)
                }
            }
    }

    override fun openProfilePhoto(user: User) {
        val intent = Intent(requireContext(), ProfilePhotoActivity::class.java)
        intent.putExtra("uid", user.uid)
        startActivity(intent)
    }

    /**
     * In action mode a tap toggles selection; otherwise ChatActivity opens with the chat user's
     * uid as the "uid" extra, and chats without a user do nothing.
     */
    override fun onChatClick(chat: Chat, holder: View) {
        if (isActionMode()) {
            if (selectedChats.contains(chat)) {
                deselectChat(holder, chat)
            } else {
                selectChat(holder, chat)
            }
        } else {
            chat.user?.let {
                val contactId = it.uid
                val chatActivity = Intent(context, ChatActivity::class.java)
                chatActivity.putExtra("uid", contactId)
                startActivity(chatActivity)
            }
        }
    }

    /**
     * Returns true for every item, including ids not listed.
     */
    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_delete_chats -> showDeleteChatsDialog()
            R.id.action_exit_group -> showExitGroupDialog()
            R.id.action_pin -> togglePinSelected()
        }
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves callback null when the host is not an ActionModeHost.
        callback = context as? ActionModeHost
    }

    /**
     * The title starts at "1" because the mode only starts from a long press on a single chat.
     */
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        this.actionMode = actionMode
        val inflater: MenuInflater = actionMode.menuInflater
        inflater.inflate(R.menu.menu_chats_ac, menu)
        this.menu = menu
        actionMode.title = "1"
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_chats, container, false)
        bindViews(rootView)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.destroy()
    }

    /**
     * Clears the selection so the next mode starts empty, then calls release on the adapter.
     */
    override fun onDestroyActionMode(actionMode: ActionMode) {
        this.actionMode = null
        selectedChats.clear()
        adapter?.release()
    }

    /**
     * Detaches everything onResume attached and ends any open action mode, so neither listeners
     * nor the selection outlive the pause.
     */
    override fun onPause() {
        super.onPause()
        listenerManager.removeAllListeners()
        groupTypingListeners?.forEach(GroupTypingListener::stop)
        groupTypingListeners?.clear()
        chats?.removeChangeListener(chatsListener)
        adapter?.release()
        actionMode?.finish()
    }

    /**
     * Returns false because the menu is not changed here; visibility is set directly on the stored
     * menu's items.
     */
    override fun onPrepareActionMode(
        actionMode: ActionMode,
        menu: Menu
    ): Boolean {
        return false
    }

    /**
     * Registrations are repeated on every resume because onPause removed them. chatsListener is
     * added last, so only later insertions reach listenChatPresence.
     */
    override fun onResume() {
        super.onResume()
        listenTyping()
        listenLastSeen()
        listenBroadcastPresence()
        chats?.addChangeListener(chatsListener)
    }

    /**
     * Order matters: listenerManager and chats must exist before setupRecycler, and the lateinit
     * listeners must be built here before onResume uses them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listenerManager = ListenerRegistry()
        chats = ChatRepository.getInstance().getChatsSorted()
        setupRecycler()
        initTypingListener()
        initPresenceListener()
        initStatusListener()
        initChatsListener()
        load(getAdView(), "Chat")
        sharedViewModel.getTextEvents().observe(viewLifecycleOwner
        ) { text -> setFilter(text as String) }
    }
}
