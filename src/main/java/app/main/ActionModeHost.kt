/*
 * A host activity that starts a contextual action mode for one of its pages (the chat list's
 * selection mode).
 */
package app.main

import android.view.ActionMode

interface ActionModeHost {
    fun startToolbarActionMode(callback: ActionMode.Callback)
}
