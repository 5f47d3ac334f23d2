/*
 * Tests the audio playback service by recording five kinds of playback event, in arrival order,
 * from the default EventBus. Setup writes a small file, registers it with ShadowMediaPlayer as
 * 1000 ms long, and creates the service without starting it. Each command goes out through
 * ServiceLauncher, and deliver then hands it to the service. The main looper is advanced by
 * virtual time so that progress and completion can fire.
 */
package com.devlomi.fireapp.services

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.firebase.sync.TestAccounts
import app.media.ServiceLauncher
import events.AudioCompletedEvent
import events.AudioPreparedEvent
import events.AudioProgressEvent
import events.AudioStartedEvent
import events.AudioStoppedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** Voice-note playback: events from prepare to completion, seek, headset unplug. */
@RunWith(RobolectricTestRunner::class)
class AudioServiceTest {
    /**
     * All five subscribers append to this one list, so tests can read events by position or take
     * the last one.
     */
    private val events = mutableListOf<Any>()
    private lateinit var context: Context
    private lateinit var path: String
    private lateinit var service: ServiceController<AudioService>

    @Subscribe fun on(e: AudioPreparedEvent) { events.add(e) }
    @Subscribe fun on(e: AudioStartedEvent) { events.add(e) }
    @Subscribe fun on(e: AudioProgressEvent) { events.add(e) }
    @Subscribe fun on(e: AudioStoppedEvent) { events.add(e) }
    @Subscribe fun on(e: AudioCompletedEvent) { events.add(e) }

    @Before
    fun setUp() {
        context = TestAccounts.start("me", "+15550100")
        // Only the path matters here; ShadowMediaPlayer reports the duration registered for that
        // path on the next line.
        path = File(context.cacheDir, "note.wav").apply { writeBytes(ByteArray(64)) }.path
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so prepare
        // finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        // Registering before the service is built means no early event is missed.
        EventBus.getDefault().register(this)
        service = Robolectric.buildService(AudioService::class.java).create()
    }

    @After
    fun tearDown() {
        // Unregistering keeps the default EventBus from delivering to this instance during later
        // tests.
        EventBus.getDefault().unregister(this)
    }

    /** Hands the intent ServiceLauncher sent to the service, as the system does. */
    private fun deliver() {
        // Robolectric records started services instead of running them, so this takes the next
        // recorded intent and passes it to onStartCommand.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service.withIntent(sent).startCommand(0, 1)
    }

    @Test
    fun playsSeeksAndCompletes() {
        // The fourth argument, 4, comes back as pos in the completion event checked below.
        ServiceLauncher.startPlayback(context, "a1", path, 4, 0)
        deliver()
        // The prepared event is posted before the started event, so the first two events can be
        // read by index.
        assertEquals(1000, (events[0] as AudioPreparedEvent).duration)
        assertEquals("a1", (events[1] as AudioStartedEvent).id)

        ServiceLauncher.seekTo(context, "a1", 600)
        deliver()
        // Advancing 150 ms lets at least one progress tick fire after the seek, and its position
        // is at least the 600 ms sought.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        val progress = events.filterIsInstance<AudioProgressEvent>().last()
        assertTrue(progress.progress >= 600)

        // Another second covers the remaining 400 ms of the 1000 ms clip, so the completion event
        // is the last one.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val completed = events.last() as AudioCompletedEvent
        assertEquals(4, completed.pos)
        assertEquals(1000, completed.duration)
    }

    @Test
    fun headsetUnplugStopsPlayback() {
        ServiceLauncher.startPlayback(context, "a1", path, 2, 0)
        deliver()

        // The noisy broadcast is handled on the main looper and leads to another started-service
        // intent, which the second deliver hands over.
        context.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        ShadowLooper.idleMainLooper()
        deliver()

        // The stop event carries the pos passed to startPlayback, here 2.
        assertEquals(2, (events.last() as AudioStoppedEvent).pos)
        assertTrue(!service.get().isPlaying)
    }
}
