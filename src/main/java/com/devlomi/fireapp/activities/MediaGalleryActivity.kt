/*
 * The photos and videos of one chat (extra "uid") as a grid (MediaGalleryAdapter). A long press
 * starts selection mode, whose action deletes the selected messages with their files; a tap opens
 * a picture or video full screen.
 */
package com.devlomi.fireapp.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chatui.MediaGalleryAdapter
import app.ui.components.GridSpacingItemDecoration
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm

/**
 * Keeps one Realm open for the screen's life to read the chat's user, and builds the grid adapter
 * from FullscreenActivity.mediaOf each time load runs. Selection mode lasts exactly while
 * actionMode is non-null: enterSelectionMode starts it, and exitSelectionMode or the bar closing
 * ends it. When the bar closes, onDestroyActionMode clears the field and the adapter's selection.
 * After a delete, load rebuilds the whole grid from the stored messages instead of patching it.
 */
class MediaGalleryActivity : AppCompatActivity() {

    companion object {
        private const val SPAN_COUNT = 3
        private const val ACTION_DELETE = 1
    }

    private var user: User? = null
    private var realm: Realm? = null
    private lateinit var adapter: MediaGalleryAdapter
    private lateinit var recyclerView: RecyclerView
    /** The selection mode's bar while it is on. */
    var actionMode: ActionMode? = null
        private set

    /** The chat's user (ContextWrapper already has a getUser()). */
    fun getChatUser(): User? = user

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = intent.getStringExtra("uid") ?: run { finish(); return }
        // The Realm stays in a field so the looked-up user stays readable until onDestroy closes
        // it; when no user matches, the title falls back to the raw uid.
        user = Realm.getDefaultInstance().also { realm = it }.where(User::class.java).equalTo("uid", uid).findFirst()
        title = user?.properUserName ?: uid
        recyclerView = RecyclerView(this)
        recyclerView.id = R.id.recycler_view
        recyclerView.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(SPAN_COUNT, resources.displayMetrics.density.toInt() * 2, true))
        setContentView(recyclerView)
        load(uid)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
    }

    private fun load(uid: String) {
        adapter = MediaGalleryAdapter(this, FullscreenActivity.mediaOf(uid).toMutableList())
        recyclerView.adapter = adapter
    }

    fun isSelectionMode(): Boolean = actionMode != null

    fun enterSelectionMode() {
        // The null check keeps a second call from opening another action mode while one is
        // showing.
        if (actionMode == null) actionMode = startSupportActionMode(selectionCallback)
    }

    fun exitSelectionMode() {
        actionMode?.finish()
        // Cleared here too, so isSelectionMode returns false as soon as this returns.
        actionMode = null
    }

    fun setSelectedCount(count: Int) {
        actionMode?.title = getString(R.string.selected_count, count)
    }

    private val selectionCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.add(0, ACTION_DELETE, 0, R.string.delete)
            return true
        }

        // False tells the action mode that the menu needs no update.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId != ACTION_DELETE) return false
            // true: the files go with the messages
            adapter.deleteSelected(true)
            exitSelectionMode()
            // Builds a fresh adapter over the media that is left; skipped when no user was found
            // for the uid.
            user?.let { load(it.uid) }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            adapter.clearSelection()
            adapter.notifyDataSetChanged()
        }
    }
}
