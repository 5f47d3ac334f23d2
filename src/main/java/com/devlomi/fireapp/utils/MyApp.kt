/*
 * Sets up process-wide services when the app starts: the video cache, Realm with a schema version
 * and migration, preferences, background jobs, Glide's file decoder and Base64 thumbnail loader,
 * the emoji set with its colours and remembered skin-tone variants, and optionally ads and
 * end-to-end encryption. It also counts started activities so it can record when the user last
 * left the app and whether the app is in the foreground.
 * The companion keeps static chat, call, mute and foreground flags that other code sets and reads.
 * The app component is built on first use, and the calling repository is built on first request
 * and rebuilt after disposal.
 */
package com.devlomi.fireapp.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.devlomi.fireapp.R
import webrtc.CallController
import com.evernote.android.job.JobManager
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import common.AppComponent
import app.media.AppPrefs
import app.decode.Base64ImageLoader
import app.decode.FileDecoder
import com.bumptech.glide.Glide
import java.io.File
import java.io.InputStream
import common.AppRealmMigration
import com.aghajari.emojiview.AXEmojiManager
import app.emoji.variants.SharedPrefsVariantStore
import app.encryption.EThreeProvider
import io.realm.Realm
import io.realm.RealmConfiguration
import jobs.AppJobCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import provider.AppEmojiProvider
import rtc.WebRtcClient
import firebase.FirebaseClient
import startup.ContextInstaller
import state.EmptyState
import video.download.VideoCacheManager

class MyApp : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Assigned in onCreate; getApp and getContext throw through !! if they are called before
         * then.
         */
        private var instance: MyApp? = null
        private var currentChatId = ""
        private var chatActive = false
        private var callActive = false
        private var inForeground = false
        private var chatMuted = false

        fun getApp(): MyApp = instance!!

        fun markBackground() {
            inForeground = false
        }

        fun markForeground() {
            inForeground = true
        }

        @JvmStatic
        fun setChatId(chatId: String) {
            // Setting the id also marks a chat as active; clearChatState resets both, so an empty
            // id means no chat is open.
            chatActive = true
            currentChatId = chatId
        }

        @JvmStatic
        fun getChatId(): String = currentChatId

        @JvmStatic
        fun clearChatState() {
            chatActive = false
            currentChatId = ""
        }

        @JvmStatic
        fun isForeground(): Boolean = inForeground

        fun isChatMuted(): Boolean {
            return chatMuted
        }

        fun setChatMuted(chatMuted: Boolean) {
            // Inside the companion, this.chatMuted is the stored flag, which the parameter of the
            // same name would otherwise hide.
            this.chatMuted = chatMuted
        }

        fun markCallActive() {
            callActive = true
        }

        fun markCallInactive() {
            callActive = false
        }

        @JvmStatic
        val isCallActive: Boolean get() = callActive

        // the call screen is started (visible) while a call runs
        private var callActivityVisible = false

        fun callActivityStarted() {
            callActivityVisible = true
        }

        fun callActivityStopped() {
            callActivityVisible = false
        }

        @JvmStatic
        fun getContext(): Context = instance!!.applicationContext

    }

    /**
     * Kotlin's default lazy is synchronized, so AppComponent is built once, on the first
     * getComponent call rather than at startup.
     */
    private val lazyComponent: Lazy<AppComponent> = lazy { AppComponent(this) }

    private var mainRepository: CallController? = null
    private var justStarted = false
    /**
     * Number of activities currently started; it goes up in onActivityStarted and down in
     * onActivityStopped.
     */
    private var startedActivityCount = 0
    /**
     * Only written in onActivityStopped, so the next start sees the value from the most recent
     * stop.
     */
    private var changingConfigurations = false
    private var pendingChatId: String = ""

    override fun onCreate() {
        super.onCreate()
        VideoCacheManager.initialize(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Realm.init must come before building the configuration and setting it as the default.
        Realm.init(this)
        instance = this
        // Schema version 11 together with AppRealmMigration; raising the version needs the
        // migration to handle the new step.
        val realmConfiguration = RealmConfiguration.Builder()
                .schemaVersion(11)
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .migration(AppRealmMigration())
                .build()
        Realm.setDefaultConfiguration(realmConfiguration)
        AppPrefs.init(this)
        JobManager.create(this).addJobCreator(AppJobCreator())
        Glide.get(this).registry.prepend(File::class.java, File::class.java, FileDecoder())
            .prepend(String::class.java, InputStream::class.java, Base64ImageLoader.Factory())
        initThemeColors()


        // ads are enabled by a boolean resource
        if (resources.getBoolean(R.bool.ads_enabled)) {
            MobileAds.initialize(this)
        }

        registerActivityLifecycleCallbacks(this)

        // Both the resource setting (compared ignoring case) and the user's toggle are required.
        // The setup runs on the IO dispatcher, so onCreate does not wait for it.
        if (getString(R.string.encryptionType).equals("E2E", ignoreCase = true) && AppPrefs.isE2EToggled()) {
            GlobalScope.launch(Dispatchers.IO) {
                val eThree = EThreeProvider.initAsync(this)
                eThree.await()
            }
        }


    }


    override fun onActivityStarted(activity: Activity) {
        // Example: the first activity starts, so the count is 1 and no configuration change is
        // pending, which makes justStarted true. Opening a second activity makes the count 2, so
        // it becomes false. After a rotation, the recreated activity sees a count of 1 but
        // changingConfigurations is true, so it stays false.
        startedActivityCount++
        // true only for the first started activity that is not a configuration change
        justStarted = startedActivityCount == 1 && !changingConfigurations
        if (justStarted) markForeground()
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfigurations = activity.isChangingConfigurations
        // The pre-decrement means the timestamp is written (and the app marked as in the
        // background) only when the last started activity stops and the stop is not a rotation or
        // other recreation.
        if (--startedActivityCount == 0 && !changingConfigurations) {
            AppPrefs.setLastTimeAppOpened(System.currentTimeMillis())
            markBackground()
        }
    }
   override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
   override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

     override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Built on the first call; after disposeMainRepository clears it, the next call builds a new
     * one.
     */
    fun getMainRepository(): CallController =
        mainRepository ?: createMainRepository()

    fun isJustStarted(): Boolean {
        return justStarted
    }

    fun disposeMainRepository() {
        mainRepository?.let {
            // Disconnects before clearing the field, so the old instance is shut down and a later
            // getMainRepository starts a fresh one.
            it.disconnect()
            mainRepository = null
        }
    }


    fun getComponent(): AppComponent = getLazyComponent()


    private fun getLazyComponent() = lazyComponent.value

    private fun initThemeColors() {
        AXEmojiManager.install(this, AppEmojiProvider(this))
        AXEmojiManager.setVariantEmoji(SharedPrefsVariantStore(this))
        val theme = ContextCompat.getColor(this, R.color.colorPrimary)
        val secondaryTheme = ContextCompat.getColor(this, R.color.colorAccent)
        AXEmojiManager.getEmojiViewTheme().setBackgroundColor(theme)
        AXEmojiManager.getEmojiViewTheme().setDefaultColor(theme)
        AXEmojiManager.getEmojiViewTheme().setSelectedColor(theme)
        AXEmojiManager.getEmojiViewTheme().setSelectionColor(secondaryTheme)
        AXEmojiManager.getStickerViewTheme().setDefaultColor(theme)
        AXEmojiManager.getStickerViewTheme().setSelectedColor(theme)
        AXEmojiManager.getStickerViewTheme().setSelectionColor(secondaryTheme)

    }


    private fun createMainRepository(): CallController {
        val database = FirebaseDatabase.getInstance()
                .reference
        val socketRepository = FirebaseClient(database, Gson())
        val rtcClient = WebRtcClient(applicationContext, Gson())

        val repository = CallController(socketRepository, rtcClient, Gson())
        // Stored before startListening and callUser run, so a getMainRepository call made during
        // them returns this instance instead of creating a second one.
        mainRepository = repository
        repository.startListening()
        val userId = FirebaseAuth.getInstance().uid
        // callUser is only invoked when uid gives a non-null value.
        if (userId != null) {
            repository.callUser(userId)
        }
        return repository
    }

    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before onCreate, so ContextInstaller.install happens before any
        // of the startup steps there.
        super.attachBaseContext(base)
        ContextInstaller.install(this)
    }

    fun getEmptyState(): EmptyState? = null

}
