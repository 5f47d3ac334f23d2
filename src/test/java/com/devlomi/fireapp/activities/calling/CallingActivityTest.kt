/*
 * Drives the calling screen end to end under Robolectric for one-to-one and group voice calls,
 * both placed and received. Most tests start from a fresh account, save the peer or group locally
 * and then open the call screen. The call screen comes either from CallStarter's confirm dialog or
 * from a hand-built intent. A CallingService built by serviceForBinding answers the screen's bind
 * request. Server state is simulated by writing nodes such as answered or ended through
 * TestAccounts. Tests that need the call's timer swap RxJava's computation scheduler for a
 * TestScheduler, and tearDown destroys leftover services, restores the schedulers and clears the
 * app-wide active-call flag.
 */
package com.devlomi.fireapp.activities.calling

import android.Manifest
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.firebase.sync.CurrentUser
import app.firebase.sync.TestAccounts
import app.media.CallActionType
import app.media.ChatRepository
import app.media.FileUtils2
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.job.JobRunner
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.utils.CallStarter
import com.devlomi.fireapp.utils.MyApp
import io.reactivex.disposables.CompositeDisposable
import calls.CallType
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallingActivityTest {

    /**
     * Builds the local User for a peer with a fixed phone number, flagged as stored in contacts;
     * the tests save it through ChatRepository before any screen looks the uid up.
     */
    private fun peer(uid: String, name: String) = User().apply {
        setUid(uid)
        setUserName(name)
        setPhone("+15550199")
        setStoredInContacts(true)
    }

    /**
     * Every service built for binding is kept here so that tearDown can destroy whatever a test
     * did not destroy itself.
     */
    private val services = mutableListOf<ServiceController<CallingService>>()

    /** Binds CallingActivity's bind request to a real CallingService. */
    private fun serviceForBinding(): CallingService {
        // The service is created but never started; the screen's later bind is what ties it to the
        // call.
        val controller = Robolectric.buildService(CallingService::class.java).create().also { services += it }
        val binder = controller.get().onBind(Intent())
        // Registers the binder with the shadow application, so a bindService for CallingService's
        // component receives this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), CallingService::class.java), binder
        )
        return controller.get()
    }

    /**
     * Walks the whole placed call: confirm dialog, started intent, ringing status, answer by the
     * peer, timer, hang-up and the saved length.
     */
    @Test
    fun outgoingVoiceCallFromCallStarterShowsCallingUntilThePeerAnswersThenCountsAndLogsItsLength() {
        val clock = TestScheduler()
        // The call timer then runs on virtual time that moves only through clock.advanceTimeBy, so
        // the count below does not depend on wall-clock speed.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val context = TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(peer("bob", "Bob"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestAccounts.online(context)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        host.setTheme(R.style.AppTheme)

        // The second argument is the uid of the user called; the dialog it shows has to be
        // confirmed before the call screen is started.
        CallStarter(host, CurrentUser(), CompositeDisposable()).startCall(false, "bob")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()

        // nextStartedActivity takes the intent off the host's queue, so it is read once and then
        // reused to build the screen.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, started.component!!.className)
        assertEquals("bob", started.getStringExtra("uid"))
        assertEquals(CallActionType.START_CALL, started.getIntExtra("call-action-type", -1))

        // Must come before the screen is built, because the screen binds to the service while it
        // is being set up.
        serviceForBinding()
        // Robolectric answers a dismiss request on an unlocked keyguard through the (null) callback
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val screen = Robolectric.buildActivity(CallingActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Bob", screen.findViewById<TextView>(R.id.userNameTxt)!!.text.toString())
        assertEquals(context.getString(R.string.requesting_to_talk_pending),
            screen.findViewById<TextView>(R.id.userStatusTxt)!!.text.toString())
        // The screen marks a call as running app-wide as soon as it opens; tearDown clears the
        // flag again.
        assertTrue(MyApp.isCallActive)
        // single() fails unless exactly one call was written under calls, and that key is the id
        // of the local call record.
        val call = ChatRepository.getInstance().getCallById(
            (TestAccounts.valueAt("calls") as Map<*, *>).keys.single() as String)
        assertEquals("bob", (TestAccounts.valueAt("calls/${call.callId}") as Map<*, *>)["toId"])

        // Writing the peer's answer time stands in for Bob picking up; until this node exists, the
        // timer is not running.
        TestAccounts.put("calls/${call.callId}/answered/bob", 1700000000000L)
        // Five seconds of virtual time give the asserted count of 4, both as the formatted status
        // text and later as the saved duration.
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FileUtils2.format(4), screen.findViewById<TextView>(R.id.userStatusTxt)!!.text.toString())
        screen.findViewById<View>(R.id.hangup_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Android destroys the stopped service once the screen has unbound
        services.removeAt(0).destroy()
        assertEquals(4, ChatRepository.getInstance().getCallById(call.callId).`realmGet$duration`())
    }

    @Test
    fun outgoingCallThePeerLetsRingOutEndsUnlogged() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val context = TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(peer("bob", "Bob"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Here the service is bound before the screen even exists, because the screen is built
        // straight from a hand-written intent.
        val service = serviceForBinding()
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // These extras repeat the ones CallStarter put on the intent in the first test, so the
        // screen starts the call itself.
        val intent = Intent(context, CallingActivity::class.java).putExtra("call-type", 1)
            .putExtra("call-direction", 1).putExtra("uid", "bob").putExtra("call-id", "me")
            .putExtra("call-action-type", CallActionType.START_CALL)
        val screen = Robolectric.buildActivity(CallingActivity::class.java, intent).setup().get()
        TestAccounts.idle()
        val callId = (TestAccounts.valueAt("calls") as Map<*, *>).keys.single() as String

        // no answered record yet: the call is not counting
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // An ended record from Bob, with the other id and direction as his side writes them,
        // closes the call screen and stops the service.
        TestAccounts.put("calls/$callId/ended/bob", mapOf("otherId" to "me", "incoming" to true))
        assertTrue(screen.isFinishing)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The call was never answered, so its saved duration stays 0 even after five seconds of
        // virtual time.
        assertEquals(0, ChatRepository.getInstance().getCallById(callId).`realmGet$duration`())
    }

    @After
    fun tearDown() {
        // a call left ringing on the real clock would time out (30 s) in a later test
        services.forEach { it.destroy() }
        RxJavaPlugins.reset()
        // a call a test leaves running (the group call) must not block a later test's call
        MyApp.markCallInactive()
    }

    @Test
    fun answeredIncomingCallIsMarkedReceivedAndHangUpEndsItKeepingItsLength() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val context = TestAccounts.start("me", "+15550100")
        val bob = peer("bob", "Bob")
        ChatRepository.getInstance().saveRealmObject(bob)
        // The call record has to exist before the screen opens, because the screen reads it by the
        // call-id extra c1.
        ChatRepository.getInstance().saveRealmObject(
            FireCall("c1", ChatRepository.getInstance().getUserByUid("bob"), 4, System.currentTimeMillis(),
                "+15550199", false, 1, "ch"))
        val service = serviceForBinding()
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val intent = Intent(context, CallingActivity::class.java)
            .putExtra("call-direction", 4).putExtra("call-type", 1).putExtra("call-id", "c1")
            .putExtra("uid", "bob").putExtra("call-action-type", CallActionType.INCOMING)
        val controller = Robolectric.buildActivity(CallingActivity::class.java, intent).setup()
        val screen = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        screen.findViewById<View>(R.id.answer_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(context.getString(R.string.accepted), screen.findViewById<TextView>(R.id.userStatusTxt)!!.text.toString())
        // After the answer, the stored call's type reads 2, whereas the call was saved with 4 in
        // the third argument.
        assertEquals(2, ChatRepository.getInstance().getCallById("c1").type)
        // The answer is also written to the server under the call's answered node, keyed by my
        // uid.
        assertTrue((TestAccounts.valueAt("calls/c1/answered") as Map<*, *>).containsKey("me"))

        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        screen.findViewById<View>(R.id.hangup_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        // Hanging up stops the service from inside, and destroying it afterwards lets the call's
        // length be saved before it is read.
        assertTrue(shadowOf(service).isStoppedBySelf)
        services.removeAt(0).destroy()
        assertEquals(4, ChatRepository.getInstance().getCallById("c1").`realmGet$duration`())
        assertEquals(false, MyApp.isCallActive)
    }

    /**
     * A group is the same local User record with the group flag set, so the helpers share one
     * construction path.
     */
    private fun group(uid: String, name: String) = peer(uid, name).apply { setGroupBool(true) }

    @Test
    fun groupVoiceCallFromCallStarterIsWrittenToTheGroupsCalls() {
        val context = TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(group("g1", "Team"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestAccounts.online(context)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        host.setTheme(R.style.AppTheme)

        CallStarter(host, CurrentUser(), CompositeDisposable()).startConference(false, "g1")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()
        val started = shadowOf(host).nextStartedActivity
        // CallStarter passes the conference type to the screen as the call-type extra, and the
        // screen takes its label from that.
        assertEquals(CallType.CONFERENCE_VOICE.value, started.getIntExtra("call-type", -1))

        serviceForBinding()
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val screen = Robolectric.buildActivity(CallingActivity::class.java, started).setup().get()
        TestAccounts.idle()

        assertEquals("Group voice Call", screen.findViewById<TextView>(R.id.calling_type)!!.text.toString())
        // A group call is listed under the group's groupCalls node, and its own record under calls
        // carries the group id.
        val callId = (TestAccounts.valueAt("groupCalls/g1") as Map<*, *>).keys.single() as String
        assertEquals("g1", (TestAccounts.valueAt("calls/$callId") as Map<*, *>)["groupId"])
    }

    @Test
    fun decliningAnIncomingGroupCallRecordsTheDeclineThroughAJob() {
        val context = TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(group("g1", "Team"))
        ChatRepository.getInstance().saveRealmObject(
            FireCall("c1", ChatRepository.getInstance().getUserByUid("g1"), 4, System.currentTimeMillis(),
                "+15550199", false, CallType.CONFERENCE_VOICE.value, "ch"))
        serviceForBinding()
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val intent = Intent(context, CallingActivity::class.java)
            .putExtra("call-direction", 4).putExtra("call-type", CallType.CONFERENCE_VOICE.value)
            .putExtra("call-id", "c1").putExtra("uid", "g1").putExtra("call-action-type", CallActionType.INCOMING)
        val screen = Robolectric.buildActivity(CallingActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        screen.findViewById<View>(R.id.reject_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        // single() also proves that the reject scheduled exactly one job.
        JobRunner.run(NetworkJobService::class.java, JobRunner.pending().single())

        assertNotNull(TestAccounts.valueAt("groupCalls/g1/c1/declined/me"))
        // A group decline is written only under groupCalls; the call's own ended node stays
        // absent.
        assertEquals(null, TestAccounts.valueAt("calls/c1/ended"))
    }
}
