/*
 * Closes this activity and removes its entire task from the recents list.
 */
package app.util

import android.app.Activity

fun Activity.finishTask() {
    finishAndRemoveTask()
}
