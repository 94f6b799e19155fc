package com.priretro.ailab

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.database.AppDatabases
import app.player.PlayerHolder
import app.player3.MusicPlayViewModel
import app.push.PushNotifier
import app.settings.SubscribePreferences
import app.songcover.MySongAllFragment
import backend.BackendStandIn
import com.aliu.egm_home.notification.NotificationClickActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dordeno.mobile.component.push.PushClientManager
import com.dordeno.mobile.platform.util.QVAppRuntime
import com.google.android.material.tabs.TabLayout
import com.priretro.ailab.aicover.AiCoverFragment
import com.priretro.ailab.dialog.GoodScoreDialog
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingPaymentActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.todo.TODOParamModel
import host.Routes
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.concurrent.thread

/** Home's own jobs: the launch paywall, the rate popup, push todo codes (and an opened push), the mini player, and the end of task polling. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The backend is shared across tests, so call counts are read before an action and compared
     * after it, never assumed to start at zero.
     */
    private val backend = BackendStandIn.shared()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Routes.restart(app)
    }

    @After
    fun tearDown() {
        // The polling test raises this to 1000; putting it back keeps that value from reaching
        // later tests on the same backend.
        backend.queriesBeforeDone = 1
    }

    /** A new process of the app decides its run mode again (the runtime keeps it for the process). */
    private fun aProcessStart() {
        // Clearing the static flag lets init decide the run mode again, as it would in a fresh
        // process.
        ReflectionHelpers.setStaticField(QVAppRuntime::class.java, "decided", false)
        QVAppRuntime.init(app)
    }

    private fun theFirstLaunch() {
        // Emptying the runtime's preferences removes the record of earlier launches, so the next
        // decision sees a first launch.
        app.getSharedPreferences("qv_app_runtime", Activity.MODE_PRIVATE).edit().clear().commit()
        aProcessStart()
        assertTrue(QVAppRuntime.isRunMode(QVAppRuntime.RunMode.FIRST_LAUNCH))
    }

    /** A launch after the first one of this install. */
    private fun aLaterLaunch() {
        // Two starts in a row: with empty preferences the first can still count as the first
        // launch, and the second then reports a normal launch.
        aProcessStart()
        aProcessStart()
        assertTrue(QVAppRuntime.isRunMode(QVAppRuntime.RunMode.NORMAL_LAUNCH))
    }

    /**
     * Advances the main looper's clock by duration and runs every task posted for that span.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun anUnpaidUsersLaterLaunchOpensThePaywallOnceTheFirstLeavesItToTheIntro() {
        theFirstLaunch()
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Two seconds give a delayed paywall start time to fire; on the first launch none may
        // appear.
        idle(Duration.ofSeconds(2))
        assertNull(shadowOf(first).nextStartedActivityForResult)
        first.finish()

        aLaterLaunch()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var paywall: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Steps the looper 100 ms per round until home starts an activity for a result, and keeps
        // that intent for the checks below.
        host.await("the launch paywall") {
            idle(Duration.ofMillis(100))
            shadowOf(home).nextStartedActivityForResult?.also { paywall = it } != null
        }
        assertEquals(BillingPaymentActivity::class.java.name, paywall!!.intent.component!!.className)
        assertEquals(BasePaymentActivity.FROM_HOME_CHECK, paywall!!.intent.getIntExtra("from", -1))
        assertEquals(24605, paywall!!.requestCode)
        // back from the paywall, home stays and doesn't open it again
        shadowOf(home).receiveResult(paywall!!.intent, Activity.RESULT_CANCELED, null)
        // Two more idle seconds would show a second paywall start if returning from the first one
        // triggered it.
        idle(Duration.ofSeconds(2))
        assertNull(shadowOf(home).nextStartedActivityForResult)
        assertFalse(home.isFinishing)
    }

    @Test
    fun theRatePopupIsOfferedOnceAndYesOpensThePlayStore() {
        aLaterLaunch()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The popup shows up later than setup, so the latest dialog is polled until it is a
        // GoodScoreDialog.
        host.await("the rate popup") { ShadowDialog.getLatestDialog() is GoodScoreDialog }
        val popup = ShadowDialog.getLatestDialog() as GoodScoreDialog
        popup.findViewById<TextView>(R.id.tvYes)!!.performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=" + app.packageName), store.data)
        // Checking the package pins the intent to the store app itself rather than to any handler
        // of market links.
        assertEquals("com.android.vending", store.`package`)
        assertFalse(popup.isShowing)

        // the next home doesn't offer it again
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // A real sleep lets any wall-clock delay before the offer pass, and the idle after it runs
        // what was posted; only the first popup may then be counted among the shown dialogs.
        Thread.sleep(3_500)
        idle(Duration.ofMillis(100))
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is GoodScoreDialog })
    }

    @Test
    fun onAPhoneWithoutThePlayStoreYesOnTheRatePopupLeavesHomeRunning() {
        aLaterLaunch()
        // the popup is offered once per install; this case stands for another install
        SubscribePreferences.setShowGoodScore(false)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        host.await("the rate popup") { ShadowDialog.getLatestDialog() is GoodScoreDialog }
        val popup = ShadowDialog.getLatestDialog() as GoodScoreDialog
        // no installed app opens the store's page
        shadowOf(app).checkActivities(true)
        try {
            popup.findViewById<TextView>(R.id.tvYes)!!.performClick()
        } finally {
            // The finally block turns activity checking off again and resets the preference even
            // if the click throws, so later tests don't inherit either.
            shadowOf(app).checkActivities(false)
            SubscribePreferences.setShowGoodScore(false)
        }
        // With no activity able to take the store intent, the popup still closes and home stays
        // open.
        assertFalse(popup.isShowing)
        assertFalse(home.isFinishing)
    }

    @Test
    fun pushTodoCodesTakeHomeToTheirPages() {
        // a push that opened the app (forwarded by the launcher): code 11001 is the AI cover page
        val push = Bundle().apply {
            putString("google.message_id", "m-1")
            putString("extras", JSONObject().put("a", "11001").put("p", "{}").toString())
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("bundle_push", push)).setup().get()
        val pager = home.findViewById<ViewPager2>(R.id.viewPager)
        host.await("the AI cover page") {
            // Each round idles the looper so that the posted page switch can run before the pager
            // is checked.
            idle(Duration.ofMillis(100))
            pager.currentItem == 1
        }
        assertNull(shadowOf(home).nextStartedActivityForResult)

        // a push while home is open comes through the push receiver: 11003 is the discover page,
        // and home asks for its tasks again
        val lists = backend.calls("api/rest/cfc/file/queryTaskList").size
        app.sendBroadcast(Intent("RECEIVER_PUSH_NOTIFY").setPackage(app.packageName)
            .putExtra("KEY_TODOCODE_MODEL", TODOParamModel(11003, JSONObject().put("ttid", "t-1").put("groupCode", "g-1").toString())))
        host.await("the discover page") { pager.currentItem == 2 }
        host.await("the task lists") { backend.calls("api/rest/cfc/file/queryTaskList").size > lists }
    }

    @Test
    fun anOpenedPushTakesARunningHomeToItsPage() {
        // the listener that the program's start gives push
        host.await("push") { PushClientManager.getInstance().clientListener != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pager = home.findViewById<ViewPager2>(R.id.viewPager)
        // the user opens a push shown with its todo: 11001 is the AI cover page
        val todo = JSONObject().put("a", 11001).put("p", "{}").toString()
        val tap = PushNotifier.buildClickIntent(app, PushNotifier.PushInfo().apply { pushSdkType = 6 }, todo)
        // Only create is run on the click activity; the test then watches the pager of the home
        // that is already running, not a new one.
        Robolectric.buildActivity(NotificationClickActivity::class.java, tap).create()
        host.await("the AI cover page") { pager.currentItem == 1 }
    }

    @Test
    fun theMiniPlayerShowsThePlayingSongsTitleAndFollowsTheNext() {
        // two songs of the user's, listed by the server and kept on the device (as made songs are)
        backend.songs.clear()
        val kept = listOf(7L, 8L).map { id ->
            backend.songs.add(JSONObject().put("fileId", id).put("title", "Song $id").put("taskMode", "PrireTro")
                .put("downloadUrl", backend.putFile("song-$id.wav", ByteArray(44))))
            SongInfo().apply { fileId = id; title = "Song $id" }
        }
        // The insert runs on its own thread and is joined, so the rows exist before home loads
        // them.
        thread { AppDatabases.songDatabase.songInfoDao().insertSongList(kept) }.join()
        // home's view model takes the player that this start's music service attaches (the
        // holder may still hold an earlier test's)
        val earlier = ReflectionHelpers.getField<Player?>(PlayerHolder, "player")
        host.await("the music service's player") { ReflectionHelpers.getField<Player?>(PlayerHolder, "player").let { it != null && it !== earlier } }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tab index 3 shows the page holding MySongAllFragment, which host.findShown then finds
        // once it is shown.
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        var all: MySongAllFragment? = null
        host.await("the all tab", 15_000) { host.findShown(MySongAllFragment::class.java, home.supportFragmentManager)?.also { all = it } != null }
        val list = all!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Both checks are needed: the adapter can hold the two songs before the list has laid out
        // a holder for the first row.
        host.await("the songs") { (list.adapter as BaseQuickAdapter<*, *>).data.size == 2 && list.findViewHolderForAdapterPosition(0) != null }
        // The first row is song 7; tapping it starts playback, and the bar's title should then
        // follow.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.await("the song's title on the bar") { home.tvSongName.text.toString() == "Song 7" }
        assertTrue(home.tvSongName.isShown)

        // playNext on the same view model home uses moves to song 8, so the bar is shown to follow
        // a change made outside its own views.
        ViewModelProvider(home).get(MusicPlayViewModel::class.java).playNext()
        host.await("the next song's title on the bar") { home.tvSongName.text.toString() == "Song 8" }
    }

    @Test
    fun aClosedHomeStopsPollingItsCoverTask() {
        // A high count keeps the cover task from finishing, so home goes on polling it until the
        // screen closes.
        backend.queriesBeforeDone = 1000
        val voice = backend.putFile("poll-voice.mp3", "a voice".toByteArray())
        val song = backend.putFile("poll-song.mp3", "a song".toByteArray())
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        var cover: AiCoverFragment? = null
        host.await("the AI cover page", 15_000) { host.findShown(AiCoverFragment::class.java, home.supportFragmentManager)?.also { cover = it } != null }
        // Counted before the task is made, since the shared backend keeps requests from earlier
        // tests.
        val commits = backend.calls("api/rest/cfc/simple/make/async").size
        cover!!.createCoverTask(song, voice, "Long song")
        host.await("the cover task", 15_000) { backend.calls("api/rest/cfc/simple/make/async").size > commits }
        // Finds the async task whose sourceAudioUrl is this song's file, to learn the businessId
        // its result queries carry.
        val businessId = backend.asyncTasks.values.single { it.getJSONObject("request").getJSONObject("modeContext").optString("sourceAudioUrl") == song }.getString("businessId")
        val viewModel = ViewModelProvider(home).get(MusicPlayViewModel::class.java)
        // Polling is taken to have started once this task's id is the whole selected group set.
        host.await("the task in the polled set", 15_000) { viewModel.selectedGroupIdsLive.value == setOf(businessId) }
        // Counts only this task's result queries, so queries for other tasks on the shared backend
        // don't affect the check.
        fun queries() = backend.calls("api/rest/cfc/simple/make/async/queryResult").count { it.params.optString("businessId") == businessId }
        host.await("the first poll", 15_000) { queries() > 0 }

        // Taking the lifecycle down to destroy should end the polling; the query count read after
        // it must then stay the same.
        screen.pause().stop().destroy()
        val asked = queries()
        Thread.sleep(11_000) // longer than the 10 s between polls
        assertEquals(asked, queries())
    }
}
