/*
 * Runs attribution and the install report against the shared BackendStandIn on a plain
 * Application. requestAttribution must leave MediaSource working with the source name organic.
 * MediaSource.report must send exactly one sourceReport call, whose params carry the package name
 * and the Android system, however often it is called.
 */
package com.valmenix.zoo.base.mediasource;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.event.MediaSource;
import app.global.AppEnv;
import backend.BackendStandIn;
import host.AwaitKt;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class MediaSourceProxyTest {

    @Test
    public void attributionStartsItsSourcesAndReportsTheInstallOnce() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        AppEnv.INSTANCE.setApplication(app); // as the start does
        BackendHttp.init(app);

        MediaSourceProxy.requestAttribution(app, () -> {
        });
        AwaitKt.await("the attribution", 10_000, MediaSource::isWorking);
        assertEquals("organic", MediaSourceProxy.getMediaSourceName2());

        // the device login asks for the install report
        MediaSource.report();
        AwaitKt.await("the install report", 10_000, () -> !backend.calls("api/rest/drc/sourceReport").isEmpty());
        JSONObject sent = backend.calls("api/rest/drc/sourceReport").get(0).params;
        assertEquals(app.getPackageName(), sent.getJSONObject("deviceInfo").getString("bundleId"));
        assertEquals("Android", sent.getJSONObject("uaIp").getString("system"));

        // a second report in the same process sends nothing
        MediaSource.report();
        // A call that must not happen cannot be awaited, so the test sleeps 200 ms to give a
        // second request time to reach the backend before the calls are counted.
        Thread.sleep(200);
        assertEquals(1, backend.calls("api/rest/drc/sourceReport").size());
    }
}
