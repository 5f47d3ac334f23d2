/*
 * The home screen as its tab pages see it: it moves the FAB above a page's banner, hands the
 * pending messages it loaded at start-up on, opens the camera for a new status, and is the app's
 * root screen.
 */
package hosts

interface ToolbarHost {
    fun updateFabMargin(update: Boolean)

    fun submitPendingItems()

    fun openCamera()

    fun isRootScreen(): Boolean
}
