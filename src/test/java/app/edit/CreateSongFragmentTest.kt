/*
 * Adds CreateSongFragment to a bare activity while a deep-link code is pending in
 * MediaSourceProxy, waits until the pager reaches page 2, and checks that the code is cleared and
 * that the lyrics tab then selects page 1.
 */
package app.edit

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.mediasource.MediaSourceProxy
import host.PlayerHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The create-song tabs: a pending "11002" deep link opens the image page once, the tabs switch pages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreateSongFragmentTest {

    @Test
    fun aPendingImageDeepLinkOpensTheImagePageAndTheTabsSwitchPages() {
        PlayerHost.start()
        // as the attribution answer of the program's start sets it
        MediaSourceProxy.deepLinkCode = "11002"
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        // The code is set before the fragment is added so it is already pending when the fragment
        // starts; commitNow attaches the fragment synchronously.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CreateSongFragment()).commitNow()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager2)
        assertEquals(3, pager.adapter!!.count)

        // The move to page 2 follows asynchronous work, so the loop idles the main looper every 20
        // ms for up to 5 seconds instead of idling once.
        val end = System.currentTimeMillis() + 5_000
        while (pager.currentItem != 2) {
            assertTrue("timed out waiting for the image page", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The fragment resets the shared code to null once it has acted on it.
        assertNull(MediaSourceProxy.deepLinkCode)

        activity.findViewById<android.view.View>(R.id.tvLyrics).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        // the page's own work (paging, retries) ends with it
        screen.pause().stop().destroy()
    }
}
