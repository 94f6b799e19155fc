/*
 * Exercises ShareLinks against the shared backend reached over BackendHttp. A short link is
 * created from ShareLinkParams and then resolved back into params, and both steps must be reported
 * as media-source events. Further cases check that a link without a query, a query without
 * mediaSource, or a query with a malformed percent escape is not a share. The last case checks
 * that ReportApiProxy.vcmdeepLink returns the code and content the backend holds for a campaign
 * id. setUp initialises BackendHttp and installs a listener on MediaSourceReporter that records
 * only event ids.
 */
package app.link3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordeno.mobile.platform.link.model.ShortLinkResponse;
import com.dordeno.mobile.platform.mediasource.XYMediaSourceListener;
import com.dordeno.mobile.platform.mediasource.link.ShareLinkParams;
import com.dordeno.mobile.platform.mediasource.model.AttributionResult;
import com.dordeno.mobile.platform.report.api.model.ReportVCMResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics3.MediaSourceReporter;
import app.report.ReportApiProxy;
import backend.BackendStandIn;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class ShareLinksTest {

    /**
     * One backend for all tests: its url() serves as the short-link domain, and its vcmDeepLinks
     * map feeds the VCM case.
     */
    private final BackendStandIn backend = BackendStandIn.shared();
    /**
     * A thread-safe list, so the listener can add event ids from whatever thread reports them
     * while the test reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        BackendHttp.init(RuntimeEnvironment.getApplication());
        // Only onEvent is recorded; attribution and share-source callbacks play no part in these
        // tests.
        MediaSourceReporter.setListener(new XYMediaSourceListener() {
            @Override
            public void onAttributionResult(AttributionResult result) {
            }

            @Override
            public void onEvent(String eventId, HashMap<String, String> params) {
                events.add(eventId);
            }

            @Override
            public void onShareSource(ShareSourceInfo shareSourceInfo) {
            }
        });
    }

    @Test
    public void aSharedShortLinkGivesItsTrackingParamsBack() {
        ShareLinkParams params = new ShareLinkParams();
        params.appName = "rythmix";
        params.domain = backend.url();
        params.campaign = "songShare";
        params.adset = "0x0100000000080591";
        params.ad = "cover";

        // blockingFirst makes each call synchronous, so the restore step starts only once the
        // short URL exists.
        ShortLinkResponse shortLink = ShareLinks.createShortLink(params).blockingFirst();
        ShareLinkParams restored = ShareLinks.requestShareParams(shortLink.data.shortUrl).blockingFirst();

        // isShareModel and mediaSource "share" are set by the restore itself, not by the params
        // above; the other fields must round-trip unchanged.
        assertTrue(restored.isShareModel);
        assertEquals("share", restored.mediaSource);
        assertEquals("songShare", restored.campaign);
        assertEquals("0x0100000000080591", restored.adset);
        assertEquals("cover", restored.ad);
        assertEquals("rythmix", restored.appName);
        // Generate and restore must each emit their event id; the order is not checked.
        assertTrue(events.contains("Dev_Share_Link_Generate"));
        assertTrue(events.contains("Dev_Share_Link_Restore"));
    }

    @Test
    public void aLinkWithoutReferrerIsNoShare() {
        // A backend URL with no query string at all.
        assertFalse(ShareLinks.parseShareLink(backend.url() + "/api/rest/report/rythmix/penetrate").isShareModel);
        // A query with a campaign but no mediaSource.
        assertFalse(ShareLinks.parseShareQuery("campaign=x").isShareModel);
    }

    @Test
    public void aReferrerWithAStrayPercentIsNoShare() {
        // e.g. a Play referrer or an app link's referrer=mediaSource%3Dshare%26campaign%3D50%25off, decoded once
        assertFalse(ShareLinks.parseShareQuery("mediaSource=share&campaign=50%off").isShareModel);
    }

    @Test
    public void aVcmCampaignAnswersItsDeepLink() throws Exception {
        backend.vcmDeepLinks.put("77", new JSONObject().put("todocode", "11001").put("todocontent", "{}"));

        ReportVCMResponse response = ReportApiProxy.vcmdeepLink(new JSONObject().put("vcmId", "77")).blockingFirst();

        assertEquals("11001", response.data.todocode);
        assertEquals("{}", response.data.todocontent);
    }
}
