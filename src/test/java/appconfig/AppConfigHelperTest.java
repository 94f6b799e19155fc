package appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class AppConfigHelperTest {

    @Test
    public void fetchesTheConfigThenOffersTheCachedOneFirst() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        backend.appConfig.put("newSubscribe", 1);
        HttpConfig config = new HttpConfig();
        config.appKey = "10000101";
        DordeNoHttpCore.init(RuntimeEnvironment.getApplication(), config);
        DordeNoHttpCore.setHttpClientProvider(apiPath -> {
            HttpParams params = new HttpParams();
            params.setDomain(new DordeNoDomain("https://api-sgp.example"));
            return params;
        });
        // the device is online
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        List<Integer> codes = new CopyOnWriteArrayList<>();

        // as the start asks for it: country, language, delivery 1, new instance, v2, register time
        AppConfigHelper.fetchAppConfigWithTimeout("US", "en", 1, null, true, false, true, 1234L, codes::add);
        await(() -> codes.contains(2));
        assertEquals(1, codes.size());
        JSONObject sent = backend.calls("api/rest/support/efficacy/v2/queryEfficacy").get(0).params;
        assertEquals("US", sent.getString("country"));
        assertEquals(1, sent.getInt("userType"));
        assertEquals(1234L, sent.getLong("registerTime"));
        JSONObject efficacy = new JSONObject(AppConfigHelper.getCachedConfig().data.efficacyList.toString());
        assertEquals(1, efficacy.getInt("newSubscribe"));

        // the next fetch reports the kept config (1) before the refreshed one (2)
        codes.clear();
        AppConfigHelper.fetchAppConfigWithTimeout("US", "en", 1, null, false, false, true, 1234L, codes::add);
        await(() -> codes.contains(2));
        assertEquals(Integer.valueOf(1), codes.get(0));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
