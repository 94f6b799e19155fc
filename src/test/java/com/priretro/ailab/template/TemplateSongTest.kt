/*
 * Two paths into the template screen. In the first, a new song is made from home: a logged-in
 * device with credits opens the template dialog, fills in the three steps and submits. The test
 * then checks the commit's answers, follows the wait screen to the player and reads the song's
 * words and title there. In the second, an earlier template song is opened by id, and the screen
 * must land on the last step with its saved answers filled in. The started helper is shared by
 * both tests, skipping launches that are not the target screen.
 */
package com.priretro.ailab.template

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.playback.PlaybackQueue
import app.player.PlayerHolder
import backend.BackendStandIn
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayout
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.TemplateActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import host.Routes
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import session.UserSession
import viewmodel.CreationViewModel

/**
 * A song made from a template: home's template dialog, the three steps, the wait, the player; and an
 * earlier template song opened again with its answers.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateSongTest {

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 20_000, condition)

    /** The next activity the program started for [target], skipping others (such as the paywall). */
    private fun started(target: Class<out Activity>): Intent {
        // Drains started intents until one matches the target or the queue is empty, and discards
        // any others. If a paywall and then TemplateActivity were launched, the paywall is dropped
        // and TemplateActivity is returned. The break only ends the inner loop, so the await
        // retries later. found survives retries, so once it is set the loop does not run again.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        await("${target.simpleName} to start") {
            while (found == null) {
                val next = app.nextStartedActivity ?: break
                if (next.component?.className == target.name) found = next
            }
            found != null
        }
        return found!!
    }

    @Test
    fun theTemplateDialogsStepsMakeASongThatThePlayerPlays() {
        val backend = BackendStandIn.shared()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the device holds the credits a song takes
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        // Credits are keyed by the device id, so the login must finish before the balance can be
        // set.
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = 10
        home.get().findViewById<View>(R.id.layoutTemplate).performClick()
        await("the template dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDone).performClick()

        val template = Robolectric.buildActivity(TemplateActivity::class.java, started(TemplateActivity::class.java)).setup()
        val pages = template.get().findViewById<ViewPager>(R.id.viewPager)
        val next = template.get().findViewById<View>(R.id.layoutNext)
        // The steps are used in list order, index 0 to 2, matching the pager pages.
        val steps = template.get().supportFragmentManager.fragments
        steps[0].requireView().findViewById<EditText>(R.id.editWho).setText("my sister")
        next.performClick()
        steps[1].requireView().findViewById<EditText>(R.id.edit1).setText("her birthday")
        steps[1].requireView().findViewById<EditText>(R.id.edit2).setText("we dance all night")
        next.performClick()
        // Two taps on next must have moved the pager from the first page to the third.
        assertEquals(2, pages.currentItem)
        // The second mood chip is tapped; the commit below must carry metaMood "Happy".
        steps[2].requireView().findViewById<FlexboxLayout>(R.id.flexBox).getChildAt(1).performClick()
        next.performClick()

        await("the task's commit") { backend.calls("api/rest/cfc/make/v2/async/task/commit").isNotEmpty() }
        // single() also checks that only one commit was sent. The first step's answer arrives as
        // metaWho and edit1's answer as metaWhy.
        val context = backend.calls("api/rest/cfc/make/v2/async/task/commit").single().params.getJSONObject("modeContext")
        assertEquals("my sister", context.getString("metaWho"))
        assertEquals("her birthday", context.getString("metaWhy"))
        assertEquals("Happy", context.getString("metaMood"))
        // The task for this song is the only one whose request has a modeContext.
        val task = backend.tasks.values.single { it.getJSONObject("request").optJSONObject("modeContext") != null }

        val waitIntent = started(TemplateWaitActivity::class.java)
        assertEquals(task.getString("businessId"), waitIntent.getStringExtra("KEY_TASK_ID"))
        val wait = Robolectric.buildActivity(TemplateWaitActivity::class.java, waitIntent).setup()

        val playerIntent = started(MusicPlayActivity::class.java)
        // The made song is found by a relationCode equal to the task's businessId, and the player
        // intent names it by its fileId as a string.
        val song = PlaybackQueue.findSongByRelationCode(task.getString("businessId"))!!
        assertEquals(song.fileId.toString(), playerIntent.getStringExtra(PlaybackQueue.mediaKey))
        await("the made song in the player") { PlayerHolder.getController()?.currentSongLiveData()?.value?.mediaId == song.fileId.toString() }
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java, playerIntent).setup()
        // The player page shows edit2's answer as the song's words.
        await("the song's words on the player page") {
            player.get().findViewById<TextView>(R.id.tvDes)?.text?.toString() == "we dance all night"
        }
        // the song, sent with no name, is named from the answers that fit
        assertEquals("my sister, her birthday", player.get().findViewById<TextView>(R.id.tvTitle).text.toString())
        // Screens are torn down in the reverse of the order they were opened.
        player.pause().stop().destroy()
        wait.pause().stop().destroy()
        template.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    @Test
    fun anEarlierTemplateSongOpensOnTheLastStepWithItsAnswers() {
        // modeContext is stored as a JSON string inside extendInfo, not as a nested object.
        val context = JSONObject().put("metaWho", "my brother").put("metaWhat", "the old days").put("metaMood", "Sad")
        PlaybackQueue.allSongs.add(SongInfo().apply {
            fileId = 77; taskMode = "PrireTroMode"; extendInfo = JSONObject().put("modeContext", context.toString()).toString()
        })
        Routes.restart(RuntimeEnvironment.getApplication())
        // The song is opened by id through the router, so TemplateActivity must rebuild its
        // answers from the queued song.
        ARouter.getInstance().build("/editor/template").withLong("KEY_SONG_ID", 77).navigation()
        val template = Robolectric.buildActivity(TemplateActivity::class.java, started(TemplateActivity::class.java)).setup()
        val steps = template.get().supportFragmentManager.fragments
        await("the last step") {
            // Each poll advances the main looper by 100 ms so the pager's move to the last page
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            template.get().findViewById<ViewPager>(R.id.viewPager).currentItem == 2
        }
        // metaWho comes back in step one's editWho and metaWhat in step two's edit2.
        await("the song's answers") {
            steps[0].requireView().findViewById<EditText>(R.id.editWho).text.toString() == "my brother" &&
                steps[1].requireView().findViewById<EditText>(R.id.edit2).text.toString() == "the old days"
        }
        // The saved mood "Sad" is restored into CreationViewModel's lyrics value.
        assertEquals("Sad", ViewModelProvider(template.get())[CreationViewModel::class.java].lyrics.value)
        template.pause().stop().destroy()
        // This test class has no teardown, so the song added above is removed here.
        PlaybackQueue.allSongs.clear()
    }
}
