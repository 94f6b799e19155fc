/*
 * Lets the manifest's BaseApplication start against the shared BackendStandIn and waits for each
 * step in turn. The steps are the route map request, the device registration, a device user in
 * UserSession, the app config query and push setup. Each wait either matches the backend's
 * recorded call paths by suffix or polls a flag, within 10 s. Only after that is the launcher
 * built, and a new unpaid user must land on SlideActivity.
 */
package com.valmenix.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordeno.mobile.component.push.PushFacade;
import com.priretro.ailab.boot.view.BootAct;
import com.priretro.ailab.slide.SlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import host.AwaitKt;
import host.Routes;
import session.UserSession;

/** The program's start: the manifest's Application and the launcher, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theStartRegistersTheDeviceFetchesTheAppConfigStartsPushAndShowsANewUnpaidUserTheIntro() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // the route request reaches the backend (not the route config's own host)
        AwaitKt.await("the route request", 10_000, () -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/router/domain/getRouterMap")));
        // the route callback: the device registers at the backend
        AwaitKt.await("the device register", 10_000, () -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/dc/v3/globalRegister")));
        AwaitKt.await("the device login", 10_000, () -> UserSession.getDeviceUserInfo() != null);
        // then the app config (initAppServices)
        AwaitKt.await("the app config", 10_000, () -> backend.calls().stream().anyMatch(call -> call.path.endsWith("/efficacy/v2/queryEfficacy")));
        // and push
        AwaitKt.await("push", 10_000, PushFacade::isInitialized);

        // Routes.restart comes before BootAct is built. The started Intent is polled for rather
        // than read at once, since the launcher opens the next screen from another thread.
        Routes.restart(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(BootAct.class).setup();
        Intent[] started = new Intent[1];
        AwaitKt.await("the next screen", 10_000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SlideActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
