/*
 * The home screen's four pages: the video card feed, the chats, the statuses and the calls.
 */
package app.chatui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.calling.CallsFragment
import app.cards.CardsFragment
import app.chats.ChatsFragment
import app.status.StatusFragment

class CardsPagerAdapter(
    fm: FragmentManager,
    behavior: Int,
    private val cardsFragment: CardsFragment
) : FragmentPagerAdapter(fm, behavior) {

    override fun getCount(): Int = 4

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> cardsFragment
        1 -> ChatsFragment()
        2 -> StatusFragment()
        else -> CallsFragment()
    }
}
