package evdetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import appconfig.AppConfigHelper;
import backend.BackendStandIn;
import host.AwaitKt;
import host.BackendHttp;

/** DordeNoHttpCore's request gate: a gated request waits while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EvdeTorGateTest {

    @Test
    public void aGatedRequestWaitsUntilTheAppComesToTheForeground() throws Exception {
        // the manifest's start-up provider, which Robolectric doesn't create on its own
        Robolectric.setupContentProvider(InitializationProvider.class, "com.valmenix.zoo.androidx-startup");
        BackendStandIn backend = BackendStandIn.shared();
        BackendHttp.init(RuntimeEnvironment.getApplication());
        List<Integer> codes = new CopyOnWriteArrayList<>();

        // the app config asked for with the gate on, while no screen is shown
        AppConfigHelper.fetchAppConfigWithTimeout("US", "en", 1, null, true, true, true, 1234L, codes::add);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, backend.calls("api/rest/support/efficacy/v2/queryEfficacy").size());

        Robolectric.buildActivity(Activity.class).setup();
        AwaitKt.await("the config", 10_000, () -> codes.contains(2));
        assertEquals(1, backend.calls("api/rest/support/efficacy/v2/queryEfficacy").size());
        assertTrue(AppConfigHelper.getCachedConfig().success);
    }
}
