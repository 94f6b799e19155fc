package analytics2;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.valmenix.module_device.RouteConfigProxy;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.global.AppEnv;
import app.kv.AppPrefs;
import backend.BackendStandIn;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class SensorBehaviorInitializerTest {

    @Test
    public void theSensorsLogStartsAndSendsToTheTestServer() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnv.INSTANCE.setApplication(app); // as the start does
        ARouter.init(app);
        AppPrefs.init(app);
        BackendHttp.init(app);
        // as the start does: routing first, the Sensors log once the services start
        RouteConfigProxy.initRouteCenter(type -> {
        });

        SensorBehaviorInitializer.INSTANCE.init();

        String serverUrl = SensorsDataAPI.sharedInstance().getServerUrl();
        // The URL doubles as the failure message, so a wrong address shows in the report; only the
        // part up to the project query is fixed.
        assertTrue(serverUrl, serverUrl.startsWith(BackendStandIn.shared().url() + "/sa?project="));
    }
}
