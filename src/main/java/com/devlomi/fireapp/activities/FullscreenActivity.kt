/*
 * A chat's pictures and videos full screen, swiped through with a pager (MediaPagerAdapter); it
 * opens at the message of the "messageId" extra in the chat of the "uid" extra ("path" is that
 * message's file). Video pages show and hide their controls through VideoHost, and the title bar
 * follows them.
 */
package com.devlomi.fireapp.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.chatui.MediaPagerAdapter
import app.constants.FieldNames
import app.messages.MessageTypes
import com.devlomi.fireapp.model.realms.Message
import io.realm.Realm
import s4.VideoHost

class FullscreenActivity : AppCompatActivity(), VideoHost {

    companion object {
        /** The chat's pictures and videos that are on this device, oldest first. */
        @JvmStatic
        fun mediaOf(chatId: String): List<Message> =
            Realm.getDefaultInstance().use { realm ->
                realm.copyFromRealm(realm.where(Message::class.java).equalTo(FieldNames.CHAT_ID, chatId)
                    .findAll().sort(FieldNames.TIMESTAMP)
                    .filter { MessageTypes.hasThumbnail(it.type) && it.localPath != null })
            }
    }

    lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = intent.getStringExtra("uid") ?: run { finish(); return }
        val messageId = intent.getStringExtra("messageId")
        val media = mediaOf(uid)
        pager = ViewPager(this)
        pager.id = android.R.id.list
        setContentView(pager)
        pager.adapter = MediaPagerAdapter(supportFragmentManager, this, media, 0)
        val start = media.indexOfFirst { it.messageId == messageId }
        if (start > 0) pager.currentItem = start
    }

    override fun onControlsShown() {
        supportActionBar?.show()
    }

    override fun onControlsHidden() {
        supportActionBar?.hide()
    }
}
