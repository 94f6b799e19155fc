/*
 * Walks one voice through the clone screens in order, starting each screen from the intent the
 * previous one launched. The fragment's add entry opens the guide, which leads on to recording,
 * trim, clone and save. VoiceRecordRulesTest's Microphone feeds audio as Robolectric's clock runs,
 * and the shared backend records the clone commit and serves its async task. The test ends by
 * reading the fragment's voiceAdapter and comparing the saved voice's URL and relationCode with
 * that task.
 */
package com.priretro.ailab.createsong

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import backend.BackendStandIn
import com.priretro.ailab.aicover.AiCoverFragment
import com.priretro.ailab.aicover.VoiceChooseAdapter
import com.valmenix.module_edit.R
import host.Routes
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The voice clone: from the AI cover's add-voice entry through guide, recording, trim and clone to the saved voice in its list. */
@RunWith(RobolectricTestRunner::class)
class VoiceCloneTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        // Puts the shared backend's setting back to 1, so later tests don't find a task already
        // done when first asked.
        BackendStandIn.shared().queriesBeforeDone = 1
    }

    private fun nextScreen(what: String): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the screen
        // started after the one read before.
        host.await(what, 30_000) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aRecordedVoiceIsClonedSavedAndListedForTheAiCover() {
        val backend = BackendStandIn.shared()
        // the clone is done when first asked (the screen asks every ten seconds)
        backend.queriesBeforeDone = 0
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val microphone = VoiceRecordRulesTest.Microphone().also { ShadowAudioRecord.setSourceProvider(it) }
        Routes.restart(app)

        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cover = AiCoverFragment()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, cover).commitNow()
        cover.requireView().findViewById<View>(R.id.layoutAdd).performClick()

        val guide = Robolectric.buildActivity(VoiceGuideActivity::class.java, nextScreen("the guide")).setup().get()
        guide.findViewById<View>(R.id.tvNext).performClick()
        val record = Robolectric.buildActivity(VoiceRecordAct::class.java, nextScreen("the recording screen")).setup().get()
        // The first tap asks for the microphone, and listen(0) lets that settle before the second
        // tap starts recording.
        record.findViewById<View>(R.id.ivRecord).performClick()
        microphone.listen(0)
        record.findViewById<View>(R.id.ivRecord).performClick()
        host.await("the recording") { record.isRecording }
        // Twelve seconds is past the ten-second minimum, so the stop below is accepted.
        microphone.listen(12)
        record.findViewById<View>(R.id.layoutStopRecord).performClick()

        val trim = Robolectric.buildActivity(AudioTrimActivity::class.java, nextScreen("the trim screen")).setup().get()
        trim.findViewById<View>(R.id.tvNext).performClick()
        val generate = nextScreen("the clone screen")
        // The path handed to the clone screen is the trimmed file, whose bytes must reach the
        // backend.
        val trimmed = File(generate.getStringExtra("extra_audio_file_path")!!)
        Robolectric.buildActivity(VoiceGenerateActivity::class.java, generate).setup()

        val saveIntent = nextScreen("the save screen")
        // single() also asserts that exactly one make/async call has been made so far.
        val commit = backend.calls("api/rest/cfc/simple/make/async").single().params
        assertEquals("CloneVoice", commit.getString("taskMode"))
        val uploaded = commit.getJSONArray("datas").getJSONObject(0).getString("url")
        // The uploaded bytes, looked up by the URL's last path segment, must equal the trimmed
        // file.
        assertArrayEquals(trimmed.readBytes(), backend.file(uploaded.substringAfterLast('/')))
        val clone = backend.asyncTasks.values.single()

        val save = Robolectric.buildActivity(VoiceSaveActivity::class.java, saveIntent).setup().get()
        save.findViewById<EditText>(R.id.etName).setText("My Voice")
        save.findViewById<View>(R.id.tvSave).performClick()

        // Reads the fragment's private adapter field through reflection.
        val adapter = ReflectionHelpers.getField<VoiceChooseAdapter>(cover, "voiceAdapter")
        host.await("the voice in the AI cover's list", 10_000) { adapter.data.any { it?.songInfo?.title == "My Voice" } }
        // single() requires exactly one row with song info, which must be the new voice.
        val voice = adapter.data.single { it?.songInfo != null }!!.songInfo!!
        assertEquals(clone.getString("fileUrl"), voice.downloadUrl)
        assertEquals(clone.getString("businessId"), voice.relationCode)
    }
}
