/*
 * Checks that TemplateManager.getTemplateInfo, asked for a template the fresh database lacks,
 * fetches it over HTTP and reports it with ResultType.Http. The shared backend gets a route for
 * the single-template endpoint that answers one code. HTTP, preferences and the databases are set
 * up before TemplateManager.init. The test then waits up to 10 seconds for the listener and checks
 * the title and the country sent with the request.
 */
package app.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.module_template.ParamProvider;
import com.valmenix.zoo.module_template.listener.TemplateListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.database.AppDatabases;
import app.kv.AppPrefs;
import backend.BackendStandIn;
import host.AwaitKt;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateManagerTest {

    @Test
    public void templateNotYetStoredIsFetchedFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.shared();
        // The catalogue on the server holds one template.
        backend.route("api/rest/tc/getSpecificTemplateInfoV2", call -> {
            // Any other code fails with 404, so the fetch only succeeds when the exact code is
            // requested.
            if (!"0x0100000000000042".equals(call.params.getString("templateCode"))) {
                throw new BackendStandIn.Failure(404, "no such template");
            }
            // A minimal reply; its title is what the listener must receive.
            return new JSONObject().put("templateCode", "0x0100000000000042")
                    .put("groupCode", "cover").put("title", "Neon");
        });
        BackendHttp.init(app);
        BackendHttp.online(app);
        AppPrefs.init(app);
        AppDatabases.initDatabases(app);

        // As BaseApplication.initCountryInfo starts it.
        TemplateManager.INSTANCE.init(app, "US", new ParamProvider() {
            @Override
            public String getCountryCode() {
                return "US";
            }

            @Override
            public String getLang() {
                return "en";
            }
        });
        // init must be complete when it returns.
        assertTrue(TemplateManager.INSTANCE.isInitialized());

        // Copy-on-write lists, since the callback may run on another thread while the test reads
        // them.
        List<QETemplateInfo> found = new CopyOnWriteArrayList<>();
        List<TemplateListener.ResultType> types = new CopyOnWriteArrayList<>();
        TemplateManager.INSTANCE.getTemplateInfo("0x0100000000000042", new TemplateListener<QETemplateInfo>() {
            @Override
            public void onSuccess(ResultType type, QETemplateInfo value) {
                types.add(type);
                found.add(value);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        AwaitKt.await("the template", 10_000, () -> !found.isEmpty());
        assertEquals(TemplateListener.ResultType.Http, types.get(0));
        assertEquals("Neon", found.get(0).title);
        // Both init and the ParamProvider give "US"; the recorded call must carry it as
        // countryCode.
        assertEquals("US", backend.calls("api/rest/tc/getSpecificTemplateInfoV2").get(0).params.getString("countryCode"));
    }
}
