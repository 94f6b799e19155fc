package com.valmenix.zoo.base.mediasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.util.function.BooleanSupplier;

import app.event.MediaSource;
import app.global.AppEnv;
import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class MediaSourceProxyTest {

    @Test
    public void attributionStartsItsSourcesAndReportsTheInstallOnce() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        AppEnv.INSTANCE.setApplication(app); // as the start does
        HttpConfig config = new HttpConfig();
        config.appKey = "10000101";
        DordeNoHttpCore.init(app, config);
        DordeNoHttpCore.setHttpClientProvider(apiPath -> {
            HttpParams params = new HttpParams();
            params.setDomain(new DordeNoDomain("https://api-sgp.example"));
            return params;
        });

        MediaSourceProxy.requestAttribution(app, () -> {
        });
        await(MediaSource::isWorking);
        assertEquals("organic", MediaSourceProxy.getMediaSourceName2());

        // the device login asks for the install report
        MediaSource.report();
        await(() -> !backend.calls("api/rest/drc/sourceReport").isEmpty());
        JSONObject sent = backend.calls("api/rest/drc/sourceReport").get(0).params;
        assertEquals(app.getPackageName(), sent.getJSONObject("deviceInfo").getString("bundleId"));
        assertEquals("Android", sent.getJSONObject("uaIp").getString("system"));

        // a second report in the same process sends nothing
        MediaSource.report();
        Thread.sleep(200);
        assertEquals(1, backend.calls("api/rest/drc/sourceReport").size());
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
