/*
 * Finds a tab page of the home screen among the fragments its pager has added: index counts the
 * tab pages (the chat, status and calls pages, in pager order); null while that page has not been
 * created yet.
 */
package fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.cards.BaseFragment

object FragmentLookup {
    @JvmStatic
    fun find(fm: FragmentManager, index: Int, currentItem: Int): Fragment? {
        val pages = fm.fragments.filterIsInstance<BaseFragment>()
            .sortedBy { it.tag?.substringAfterLast(':')?.toLongOrNull() ?: currentItem.toLong() }
        return pages.getOrNull(index)
    }
}
