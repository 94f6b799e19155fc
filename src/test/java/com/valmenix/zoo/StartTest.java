package com.valmenix.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dordeno.mobile.component.push.PushClientManager;
import com.priretro.ailab.boot.view.BootAct;
import com.priretro.ailab.slide.SlideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import host.Routes;
import push.control.BasePushChannel;
import session.UserSession;

/** The program's start: the manifest's Application and the launcher, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A push service that has given the device a token (the test's own: this machine has none). */
    private static class DevicePush extends BasePushChannel {
        volatile String alias;

        DevicePush() {
            registered = true;
        }

        @Override
        public int getChannelId() {
            return 6;
        }

        @Override
        public void register() {
        }

        @Override
        public boolean isSupported(Context context) {
            return true;
        }

        @Override
        public String getRegisterId(Context context) {
            return "push-token-1";
        }

        @Override
        public void setTags(Context context, String senderTag, LinkedHashSet<String> pushTags) {
            alias = senderTag;
        }
    }

    @Test
    public void theStartRegistersTheDeviceFetchesTheAppConfigStartsPushAndShowsANewUnpaidUserTheIntro() throws Exception {
        DevicePush push = new DevicePush();
        PushClientManager.getInstance().registerPushClient(6, push);
        BackendStandIn backend = BackendStandIn.shared();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // the route callback: the device registers at the backend
        await(() -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/dc/v3/globalRegister")));
        await(() -> UserSession.getDeviceUserInfo() != null);
        // then the app config (initAppServices)
        await(() -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/efficacy/v2/queryEfficacy")));
        // and push, which reports the device's push token with its tags
        await(() -> !backend.calls("api/rest/mc/push/reportToken/v2").isEmpty());
        String deviceTag = "DUID" + UserSession.getDeviceUserInfo().duid;
        assertEquals(deviceTag, push.alias);
        JSONObject report = backend.calls("api/rest/mc/push/reportToken/v2").get(0).params;
        assertEquals("push-token-1", report.getJSONArray("registerParam").getJSONObject(0).getString("registerId"));
        assertTrue(report.getJSONArray("tags").toString().contains("\"" + deviceTag + "\""));

        Routes.restart(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(BootAct.class).setup();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SlideActivity.class.getName(), started[0].getComponent().getClassName());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
