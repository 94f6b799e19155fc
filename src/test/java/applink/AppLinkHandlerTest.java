package applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.valmenix.zoo.base.mediasource.MediaSourceProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.global.AppEnv;
import backend.BackendStandIn;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class AppLinkHandlerTest {

    /**
     * Builds and creates an activity whose intent carries the link as its data URI; the activity
     * is not started or resumed.
     */
    private static FragmentActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(FragmentActivity.class, intent).create().get();
    }

    @Test
    public void aCampaignLinkOnTheApiHostTakesItsDeepLinkFromTheServer() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        // Both app-wide holders get the Robolectric application before the link is handled.
        AppEnv.INSTANCE.setApplication(app);
        BackendHttp.init(app);
        backend.vcmDeepLinks.put("501", new JSONObject().put("todocode", "11002").put("todocontent", "{\"ttid\":\"0x1\"}"));

        FragmentActivity activity = open("https://api-sgp.service.example/promo?vcmid=501");
        assertTrue(AppLinkHandler.INSTANCE.isApiHostLink(activity));
        assertFalse(AppLinkHandler.INSTANCE.isCustomSchemeLink(activity));
        AppLinkHandler.INSTANCE.handleAppLink(activity, false);

        // The handler answers asynchronously, so the loop idles the paused main looper and sleeps
        // until the code appears or 10 seconds pass.
        long end = System.currentTimeMillis() + 10_000;
        while (!"11002".equals(MediaSourceProxy.deepLinkCode) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("11002", MediaSourceProxy.deepLinkCode);
        assertEquals("{\"ttid\":\"0x1\"}", MediaSourceProxy.deepLinkContent);
    }

    @Test
    public void onlyTheAppSchemeAndTheApiHostsAreAppLinks() {
        // A custom-scheme link counts even with a query string.
        assertTrue(AppLinkHandler.INSTANCE.isCustomSchemeLink(open("rythmix://open?referrer=x")));
        // The host name alone is not enough; the link must also use the web scheme.
        assertFalse(AppLinkHandler.INSTANCE.isApiHostLink(open("rythmix://api-sgp.service.example/x")));
        // A vcmid parameter on a host other than the API host does not make it an API-host link.
        assertFalse(AppLinkHandler.INSTANCE.isApiHostLink(open("https://other.example/x?vcmid=1")));
    }
}
