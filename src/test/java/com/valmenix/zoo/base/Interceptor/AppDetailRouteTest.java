/*
 * Navigates ARouter to /system/appDetail and expects the system app-details settings Intent for
 * this package, with no further screen started afterwards.
 */
package com.valmenix.zoo.base.Interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;

import host.Routes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDetailRouteTest {

    @Test
    public void appDetailRouteOpensTheSystemAppDetailsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Routes.restart(app);
        ARouter.getInstance().build("/system/appDetail").navigation();
        // ARouter runs its interceptors on its own thread pool
        Intent started = null;
        // Polls up to 100 times with 50 ms sleeps, about 5 s in all, idling the main looper each
        // round so anything posted there runs before the queue is checked.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull(started);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data is package: followed by the application's package name, the form
        // ACTION_APPLICATION_DETAILS_SETTINGS takes.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        // the interceptor stops the navigation, so AppDetailActivity itself is not started
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
