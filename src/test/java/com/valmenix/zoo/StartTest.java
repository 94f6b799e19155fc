package com.valmenix.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dordeno.mobile.component.push.PushFacade;
import com.priretro.ailab.boot.view.BootAct;
import com.priretro.ailab.slide.SlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import host.Routes;
import session.UserSession;

/** The program's start: the manifest's Application and the launcher, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theStartRegistersTheDeviceFetchesTheAppConfigStartsPushAndShowsANewUnpaidUserTheIntro() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // the route callback: the device registers at the backend
        await(() -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/dc/v3/globalRegister")));
        await(() -> UserSession.getDeviceUserInfo() != null);
        // then the app config (initAppServices)
        await(() -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/efficacy/v2/queryEfficacy")));
        // and push
        await(PushFacade::isInitialized);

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
