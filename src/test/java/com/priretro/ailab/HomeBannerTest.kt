/*
 * Seeds the shared backend with one banner whose event content carries a link, starts the home
 * activity, and taps the contact image until an intent that views that link is started. The click
 * is retried inside host.await because the banner reaches home only after it is fetched. Each
 * round moves every started activity into one list, so other intents started along the way don't
 * hide the one sought.
 */
package com.priretro.ailab

import android.content.Intent
import android.net.Uri
import android.view.View
import backend.BackendStandIn
import com.valmenix.module_edit.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's banner: the config service's banner becomes the contact button, which opens its link. */
@RunWith(RobolectricTestRunner::class)
class HomeBannerTest {

    @Test
    fun theBannerBecomesHomesContactButtonThatOpensItsLink() {
        val backend = BackendStandIn.shared()
        backend.banners.add(
            JSONObject().put("configId", 1).put("infoType", 1).put("modelCode", "21")
                .put("configUrl", backend.putFile("contact.png", ByteArray(0)))
                .put("extendInfo", JSONObject().put("bigPicUrl", backend.url() + "/files/contact.png").toString())
                .put("eventContent", JSONObject().put("url", "https://social.example/page").put("mediaCode", JSONArray().put("social")).toString())
        )
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val contact = home.findViewById<View>(R.id.ivContact)

        val opened = mutableListOf<Intent>()
        host.await("the banner's link opened from home", 15_000) {
            contact.performClick()
            // generateSequence stops at the first null, so each round empties the queue of started
            // activities into opened.
            generateSequence { shadowOf(home).nextStartedActivity }.toCollection(opened)
            opened.any { it.action == Intent.ACTION_VIEW }
        }
        assertEquals(Uri.parse("https://social.example/page"), opened.single { it.action == Intent.ACTION_VIEW }.data)
        assertEquals(View.VISIBLE, contact.visibility)
        // The last banner query sent to the backend must carry model code 21, the same code as the
        // seeded banner.
        assertEquals("21", backend.calls("api/rest/support/appConfig/queryBanner").last().params.getString("modelCode"))
    }
}
