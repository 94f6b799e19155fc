/*
 * Drives the lyric and image create pages of HomeActivity end to end under Robolectric against the
 * shared BackendStandIn, then checks the requests it recorded and the state left behind. Each test
 * opens home through home(), which waits for the wanted page and the device login and then sets
 * that device's credits on the backend. The image tests first go through pickAndCreate, where
 * PickedImages serves the picked file, and then tap create. The tests then find their commit in
 * backend.calls and match it to backend.tasks by identity to get its businessId. Finally they wait
 * for home's asset list request and for the view model's polled set to drop the id, then check the
 * song and the credits left.
 */
package com.priretro.ailab.creation

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.permission.PermissionConfig
import app.playback.PlaybackQueue
import app.player3.MusicPlayViewModel
import app.song.api.SongApiRepository
import backend.BackendStandIn
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.creation.child.ImageFragment
import com.priretro.ailab.creation.child.LyricFragment
import com.valmenix.module_edit.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import session.UserSession
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Base64

/** The create pages' other paths: a song from lyrics (with the text help) and one from an image. */
@RunWith(RobolectricTestRunner::class)
class CreatePagesTest {

    /**
     * Taken from shared(), so recorded calls and tasks may include entries from other tests; the
     * lookups below filter by task mode, text or a count taken before the action instead of
     * assuming empty lists.
     */
    private val backend = BackendStandIn.shared()

    /**
     * Every wait in this class goes through host.await with the same 20_000 limit, with `what`
     * passed along as the wait's label.
     */
    private fun await(what: String, condition: () -> Boolean) = host.await(what, 20_000, condition)

    /** Home, once [T]'s page is up and the device (logged in) holds [credits]. */
    private inline fun <reified T : Fragment> home(credits: Int): Pair<HomeActivity, T> {
        // setup() takes the activity through create, start and resume, so its fragments can be
        // attached before the waits below.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var page: T? = null
        // The page may only be attached after the main looper runs, so the lambda keeps calling
        // findShown and stores the first match in page.
        await("the page") { host.findShown(T::class.java, home.supportFragmentManager)?.also { page = it } != null }
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        // Credits are keyed by the logged-in device id, which is why the login wait must come
        // first; the !! relies on that wait having seen a non-null id.
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = credits
        // page!! holds because the first wait only ended once page was set.
        return home to page!!
    }

    /** The gallery as the image picker's result names it: one picked image under its file path. */
    class PickedImages : ContentProvider() {
        /**
         * Returning true reports the provider as loaded.
         */
        override fun onCreate() = true
        /**
         * Every query, whatever its uri, projection or selection, answers one row holding only the
         * DATA column set to path, so the picked uri resolves to the file pickAndCreate wrote.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
        override fun getType(uri: Uri): String = "image/png"
        /**
         * Writes are not supported: insert returns no uri, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        /**
         * path lives in the companion so the provider instance Robolectric creates reads the value
         * pickAndCreate sets, which must happen before the picked uri is queried.
         */
        companion object {
            var path = ""
        }
    }

    /**
     * events is a JSON array sent as a string; the first event's algo_llm_image_event object holds
     * the image url. It throws JSONException on commits without that event, so callers should
     * check taskMode AIImage2Song first.
     */
    private fun imageOf(commit: JSONObject) =
        JSONArray(commit.getString("events")).getJSONObject(0).getJSONObject("algo_llm_image_event").getString("image")

    /** The image page once [bytes] were picked from the gallery (shown on the page) and create was tapped. */
    private fun pickAndCreate(name: String, bytes: ByteArray): Pair<HomeActivity, View> {
        // Writes the bytes into the app cache under name and keeps that path for PickedImages to
        // return.
        PickedImages.path = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }.path
        // Registers the provider under the media authority, the same authority as the content uri
        // handed back to the page below.
        Robolectric.setupContentProvider(PickedImages::class.java, "media")
        // Grants the permissions PermissionConfig lists as sufficient, so the upload tap runs with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConfig.sufficientPermissions())
        // Starts at 10 credits: the successful image test expects 8 after one song, and the
        // rejected one expects all 10 left.
        val (home, page) = home<ImageFragment>(credits = 10)
        val view = page.requireView()

        // the gallery is opened for a result, and the picked image shows on the page
        view.findViewById<View>(R.id.layoutUpload).performClick()
        // Takes the request the upload tap started; its intent is passed back with the result so
        // the activity matches the result to that request.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The uri's authority is media, so the page's lookup of it lands in PickedImages whatever
        // the trailing id.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        await("the picked image") { view.findViewById<View>(R.id.layoutShow).visibility == View.VISIBLE }
        // This style text is also the title the image test expects for the song, which is sent
        // without a name.
        view.findViewById<EditText>(R.id.editStyle).setText("Chillwave, dreamy")
        view.findViewById<View>(R.id.viewCreate).performClick()
        return home to view
    }

    @Test
    fun aPickedImageIsUploadedReviewedAndBecomesASongThatHomeLists() {
        // These bytes are uploaded as picked.png and later compared byte for byte with what the
        // committed url serves.
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC")
        val (home, view) = pickAndCreate("picked.png", png)
        // Filtering on taskMode AIImage2Song skips commits other tests left in the shared backend.
        await("the image song's commit") {
            backend.calls("api/rest/cfc/make/v2/async/task/commit").any { it.params.optString("taskMode") == "AIImage2Song" }
        }
        // single() fails if more than one AIImage2Song commit has been recorded.
        val commit = backend.calls("api/rest/cfc/make/v2/async/task/commit").single { it.params.optString("taskMode") == "AIImage2Song" }.params
        // the image the task names is the uploaded one, which the review passed
        val image = imageOf(commit)
        // Reading the url returns the stored upload, so the commit names exactly the picked file.
        assertArrayEquals(png, URL(image).readBytes())
        assertEquals(image, backend.calls("api/rest/review/machine/review").last().params.getJSONArray("urlList").getString(0))

        // ViewModelProvider(home) returns the activity-scoped instance, the same one home's
        // polling updates.
        val viewModel = ViewModelProvider(home).get(MusicPlayViewModel::class.java)
        // Tasks are matched by identity (===) with the commit's params, so this relies on the
        // backend keeping the very request object it recorded; businessId is the id home polls and
        // asks songs for.
        val businessId = backend.tasks.values.single { it.getJSONObject("request") === commit }.getString("businessId")
        // An asset/list call whose first relationCode is this businessId shows that home fetched
        // the finished task's song.
        await("the finished task's song") {
            backend.calls("api/rest/ac/asset/list").any { it.params.optJSONArray("relationCodeList")?.optString(0) == businessId }
        }
        // A null value keeps waiting, since null?.contains gives null rather than false.
        await("the task to leave the polled set") { viewModel.selectedIdsLive.value?.contains(businessId) == false }
        assertEquals("AIImage2Song", SongApiRepository.querySongListByCode(businessId).blockingGet().data!!.single().taskMode)
        // the song, sent with no name, is named from its style
        await("the song's title") { PlaybackQueue.songList.any { it.relationCode == businessId && it.title == "Chillwave, dreamy" } }
        // 10 credits at the start minus 2 for the song leaves 8.
        assertEquals(8, backend.credits[UserSession.getDeviceUserInfo()!!.deviceId])
    }

    @Test
    fun lyricsWrittenWithTheTextHelpBecomeASongThatHomeLists() {
        val (home, page) = home<LyricFragment>(credits = 10)
        val view = page.requireView()
        val lyrics = view.findViewById<EditText>(R.id.editLyrics)

        // the text help turns the words into lyric lines (a task of its own), typed into the page
        lyrics.setText("rain on the window all night long")
        // Tapping dsTipView hands the typed words to the text help.
        view.findViewById<View>(R.id.dsTipView).performClick()
        // What the page must show once the help's task finishes; it is also checked later as the
        // commit's prompt.
        val written = "rain on the window\nall night long"
        // A hand-rolled wait with its own 20_000 ms limit: each round advances the main looper's
        // clock by 100 ms and sleeps 20 ms of real time so background replies can land.
        val end = System.currentTimeMillis() + 20_000
        while (lyrics.text.toString() != written) {
            assertTrue("timed out waiting for the written lyrics", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The last simple make call must carry lyricsMode true in its modeContext.
        assertEquals(true, backend.calls("api/rest/cfc/simple/make/async").last().params.getJSONObject("modeContext").getBoolean("lyricsMode"))

        // A name is given here, so the song's title is Night Rain rather than derived from the
        // text.
        view.findViewById<EditText>(R.id.editName).setText("Night Rain")
        view.findViewById<View>(R.id.viewCreate).performClick()
        // There is no taskMode filter here, so the commit is found by text from the written
        // lyrics.
        await("the lyrics' commit") {
            backend.calls("api/rest/cfc/make/v2/async/task/commit").any { it.params.optString("events").contains("night long") }
        }
        val commit = backend.calls("api/rest/cfc/make/v2/async/task/commit").single { it.params.optString("events").contains("night long") }.params
        // A lyrics commit carries an ai_song_event instead of the image event, so imageOf does not
        // apply.
        val event = JSONArray(commit.getString("events")).getJSONObject(0).getJSONObject("ai_song_event")
        assertEquals(written, event.getString("prompt"))
        assertEquals("generate_music_custom", event.getString("mode"))

        val viewModel = ViewModelProvider(home).get(MusicPlayViewModel::class.java)
        val businessId = backend.tasks.values.single { it.getJSONObject("request") === commit }.getString("businessId")
        await("the finished task's song") {
            backend.calls("api/rest/ac/asset/list").any { it.params.optJSONArray("relationCodeList")?.optString(0) == businessId }
        }
        await("the task to leave the polled set") { viewModel.selectedIdsLive.value?.contains(businessId) == false }
        assertEquals("Night Rain", SongApiRepository.querySongListByCode(businessId).blockingGet().data!!.single().title)
        // Once the song is made, the lyrics box is emptied.
        assertEquals("", lyrics.text.toString())
        // Again 10 minus 2 for the one song.
        assertEquals(8, backend.credits[UserSession.getDeviceUserInfo()!!.deviceId])
    }

    @Test
    fun aSongTheNetworkFailsToSubmitLeavesTheLyricsFormUsable() {
        val (_, page) = home<LyricFragment>(credits = 10)
        val view = page.requireView()
        // viewMask shows while the submit is in flight and hides again when the form can be used.
        val mask = view.findViewById<View>(R.id.viewMask)
        view.findViewById<EditText>(R.id.editLyrics).setText("snow on the roof\nall winter long")
        // the commit fails on the network (the server answers 500); the stand-in's own answer is put back after
        val commit = "api/rest/cfc/make/v2/async/task/commit"
        // Reads the backend's private answers map by reflection to keep the commit route's current
        // answer; getValue throws if no answer is routed for that path.
        val served = ReflectionHelpers.getField<Map<String, BackendStandIn.Answer>>(backend, "answers").getValue(commit)
        // Until restored, every commit answer throws.
        backend.route(commit) { throw IllegalStateException("connection lost") }
        // The finally puts the kept answer back even when an assertion fails, so later tests on
        // the shared backend can still commit.
        try {
            view.findViewById<View>(R.id.viewCreate).performClick()
            // The click shows the mask at once, before any reply.
            assertEquals(View.VISIBLE, mask.visibility)
            await("the form to unlock") { mask.visibility == View.GONE }
        } finally {
            backend.route(commit, served)
        }
        // The call is still recorded although its answer failed, so the request with the typed
        // lyrics did go out.
        assertTrue(backend.calls(commit).any { it.params.optString("events").contains("winter long") })
    }

    @Test
    fun aPickedFileTheReviewRejectsIsNotCommitted() {
        // The review count is taken before the pick because the shared backend keeps earlier
        // reviews; a larger count afterwards shows this pick reached review.
        val reviews = backend.calls("api/rest/review/machine/review").size
        // Plain text bytes under a .txt name go through the same pick and create path as an image.
        val (_, view) = pickAndCreate("picked.txt", "no image".toByteArray())
        // Both must hold: a new review was recorded, and the mask is hidden again, so the page has
        // handled the review's answer.
        await("the review's answer") {
            backend.calls("api/rest/review/machine/review").size > reviews && view.findViewById<View>(R.id.viewMask).visibility == View.GONE
        }
        // The reviewed url serves the picked text, so the file was uploaded before the review
        // refused it.
        val file = backend.calls("api/rest/review/machine/review").last().params.getJSONArray("urlList").getString(0)
        assertEquals("no image", URL(file).readText())
        // taskMode is checked first, so imageOf only parses image commits.
        assertTrue(backend.calls("api/rest/cfc/make/v2/async/task/commit").none { it.params.optString("taskMode") == "AIImage2Song" && imageOf(it.params) == file })
        // Credits stay at 10 because nothing was committed.
        assertEquals(10, backend.credits[UserSession.getDeviceUserInfo()!!.deviceId])
    }
}
