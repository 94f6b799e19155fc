package appconfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import host.AwaitKt;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class AppConfigHelperTest {

    @Test
    public void fetchesTheConfigThenOffersTheCachedOneFirst() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        // The cached config's efficacyList must later show this same value for newSubscribe.
        backend.appConfig.put("newSubscribe", 1);
        BackendHttp.init(RuntimeEnvironment.getApplication());
        // BackendHttp is set up with the application, then marked online, before any fetch goes
        // through it.
        BackendHttp.online(RuntimeEnvironment.getApplication());
        // The callback may run on another thread while await polls the list, so a copy-on-write
        // list is used.
        List<Integer> codes = new CopyOnWriteArrayList<>();

        // as the start asks for it: country, language, delivery 1, new instance, v2, register time
        AppConfigHelper.fetchAppConfigWithTimeout("US", "en", 1, null, true, false, true, 1234L, codes::add);
        AwaitKt.await("the config", 10_000, () -> codes.contains(2));
        // A single code shows that the first fetch, with nothing cached yet, reports only the
        // fetched config.
        assertEquals(1, codes.size());
        JSONObject sent = backend.calls("api/rest/support/efficacy/v2/queryEfficacy").get(0).params;
        assertEquals("US", sent.getString("country"));
        assertEquals(1, sent.getInt("userType"));
        assertEquals(1234L, sent.getLong("registerTime"));
        // efficacyList is parsed from its string form so its entries can be read as JSON.
        JSONObject efficacy = new JSONObject(AppConfigHelper.getCachedConfig().data.efficacyList.toString());
        assertEquals(1, efficacy.getInt("newSubscribe"));

        // the next fetch reports the kept config (1) before the refreshed one (2)
        codes.clear();
        // The same request as before, but with the fifth argument false.
        AppConfigHelper.fetchAppConfigWithTimeout("US", "en", 1, null, false, false, true, 1234L, codes::add);
        AwaitKt.await("the refreshed config", 10_000, () -> codes.contains(2));
        assertEquals(Integer.valueOf(1), codes.get(0));
    }
}
