package com.priretro.ailab.discover

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.player3.MusicPlayViewModel
import app.player.PlayerHolder
import app.playback.PlaybackQueue
import app.template.TemplateManager
import backend.BackendStandIn
import backend.TemplatePaths
import host.findShown
import com.google.android.material.tabs.TabLayout
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.MusicPlayActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.utils.RxViewUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The discover tab: the template charts from the template service, and a template played, liked and unliked. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 20_000, condition)

    /** A wav file of silence, 8000 16-bit samples a second. */
    private fun silence(bytes: Int) = java.nio.ByteBuffer.allocate(44 + bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + bytes).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(bytes)
    }.array()

    @Test
    fun theChartsAreListedAndATappedTemplatePlaysAndIsLiked() {
        val backend = BackendStandIn.shared()
        // three templates in a group of each chart; a template's sound is a file the server serves
        var n = 0
        val silence = silence(16000)
        for ((model, group) in listOf("freshHits" to "hits", "topOfWeek" to "tops", "popular" to "charts")) {
            TemplatePaths.groups.add(JSONObject().put("model", model).put("groupCode", group).put("title", group))
            repeat(3) {
                n++
                TemplatePaths.templates.add(JSONObject().put("groupCode", group).put("model", model)
                    .put("templateCode", "0x01000000000000%02x".format(n)).put("titleFromTemplate", "$group $it")
                    .put("showEditFlag", 1).put("duration", "1").put("iconFromTemplate", "${backend.url()}/files/cover.png")
                    .put("downUrl", backend.putFile("t$n.wav", silence)))
            }
        }
        await("the template center") { TemplateManager.isInitialized() }
        // home's view model takes the player that the start's music service attaches (on a device
        // the launcher screen comes first)
        await("the music service's player") { PlayerHolder.getPlayingState().value == true }
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        var discover: DiscoverFragment? = null
        await("the discover page") { findShown(DiscoverFragment::class.java, home.supportFragmentManager)?.also { discover = it } != null }
        val view = discover!!.requireView()
        val lists = listOf(R.id.rvHits, R.id.rvTop, R.id.rvPopular).map { view.findViewById<RecyclerView>(it) }
        await("the three charts") { lists.all { it.adapter?.itemCount == 3 } }

        lateinit var row: RecyclerView.ViewHolder
        await("the popular chart's rows") { lists[2].findViewHolderForAdapterPosition(1)?.also { row = it } != null }
        row.itemView.performClick()
        await("the tapped template in the player") {
            PlayerHolder.getController()?.currentSongLiveData()?.value?.mediaId == "0x0100000000000008"
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: android.content.Intent? = null
        await("the player page") {
            generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == MusicPlayActivity::class.java.name }
                ?.also { started = it } != null
        }
        assertEquals("0x0100000000000008", started!!.getStringExtra(PlaybackQueue.mediaKey))

        // the page plays the chart on (its sounds last a moment here, so the queue moves through the
        // chart); paused there, it holds the song it shows, which is liked, then unliked
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java, started).setup()
        val controller = PlayerHolder.getController()!!
        await("the chart playing on the player page") { controller.playStateFlow().value.isPlaying }
        player.get().findViewById<android.view.View>(R.id.ivPlay).performClick()
        // a song the player moved to before the pause reached it comes a moment later: held, the
        // song stays the same a while
        var song: SongInfo? = null
        var since = 0L
        await("the held song") {
            PlaybackQueue.currentSongInfo.let { if (it !== song) { song = it; since = System.currentTimeMillis() } }
            !controller.playStateFlow().value.isPlaying && System.currentTimeMillis() - since > 300
        }
        assertEquals("PLAY_FROM_DISCOVER", song!!.from)
        val like = player.get().findViewById<android.view.View>(R.id.ivCollect)
        like.performClick()
        await("the like") { song!!.collected }
        Thread.sleep(RxViewUtil.DEFAULT_THROTTLE_MILLIS.toLong()) // the page takes one tap a second
        like.performClick()
        await("the unlike") { !song!!.collected }
        player.pause().stop().destroy()
        screen.pause().stop().destroy()
    }

    @Test
    fun theSongPlayingIsMarkedPlaying() {
        await("the music service's player") { PlayerHolder.getPlayingState().value == true }
        // a song of the user's, ten seconds long, played while the discover page is shown
        val song = SongInfo().apply { fileId = 5L; title = "Song 5"; downloadUrl = BackendStandIn.shared().putFile("s5.wav", silence(160000)) }
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, listOf(song))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscoverFragment()).commitNow()
        ViewModelProvider(activity)[MusicPlayViewModel::class.java].playMediaAndRefreshList("5", playFrom = "PLAY_FROM_SONG_SELF")
        val controller = PlayerHolder.getController()!!
        await("the song playing") { controller.playStateFlow().value.isPlaying && PlaybackQueue.currentSongInfo?.fileId == 5L }
        // paused and played on, as the player's button does
        controller.togglePlay()
        await("the pause") { controller.playStateFlow().value.isPaused }
        controller.togglePlay()
        await("the song playing on") { controller.playStateFlow().value.isPlaying }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PlaybackQueue.currentSongInfo!!.isPlaying)
    }
}
