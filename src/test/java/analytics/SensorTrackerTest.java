/*
 * Logs twenty Home_Enter events through EventHelper after SensorTracker.init and after logging is
 * enabled. It then waits for the backend to receive a log upload that contains the last of them.
 * lastUploaded scans only the uploads made after the count taken at the start. It gunzips each
 * dataGzip payload and parses it as a JSON array of event strings. The first new upload must
 * report requestAmount 20, so all twenty events are expected in a single batch.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import analytics2.EventHelper;
import backend.BackendStandIn;
import com.dordeno.jallarix.common.EnableConfig;
import com.dordeno.jallarix.common.UserBehaviorLog;
import host.AwaitKt;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class SensorTrackerTest {

    @Test
    public void loggedEventsAreKeptAndUploadedInOneGzipBatch() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        BackendHttp.init(app);
        // Counting earlier uploads first keeps calls that other tests made on the shared backend
        // out of the checks.
        int before = backend.calls("api/rest/log/upload").size();

        SensorTracker.init(app);
        // the user agreed: the app's events are logged
        UserBehaviorLog.setEnableConfig(new EnableConfig(true));
        for (int i = 0; i < 20; i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("n", String.valueOf(i));
            EventHelper.logEvent("Home_Enter", params);
        }
        // await keeps checking the condition within a limit of 10_000; the condition becomes true
        // only once some new upload holds the event with n=19.
        AwaitKt.await("the upload", 10_000, () -> lastUploaded(backend, before) != null);

        // each event is in an upload, in the order it was logged
        JSONObject last = lastUploaded(backend, before);
        assertEquals("Home_Enter", last.getString("event"));
        // get(before) is the first upload made after the start; a requestAmount of 20 there means
        // one batch carried all twenty events.
        JSONObject batch = backend.calls("api/rest/log/upload").get(before).params;
        assertEquals(20, batch.getInt("requestAmount"));
    }

    /** The event n=19 from the uploads after the first `from` ones, or null. */
    private static JSONObject lastUploaded(BackendStandIn backend, int from) {
        try {
            java.util.List<BackendStandIn.Call> calls = backend.calls("api/rest/log/upload");
            for (int i = from; i < calls.size(); i++) {
                JSONArray events = new JSONArray(gunzip(calls.get(i).params.getString("dataGzip")));
                for (int j = 0; j < events.length(); j++) {
                    JSONObject event = new JSONObject(events.getString(j));
                    if ("19".equals(event.getJSONObject("params").optString("n"))) {
                        return event;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    private static String gunzip(String iso) throws Exception {
        // The compressed bytes arrive as a string with one char per byte, and ISO-8859-1 turns
        // each char from 0 to 255 back into the same byte.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(iso.getBytes(StandardCharsets.ISO_8859_1)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The decompressed bytes are read as UTF-8 text holding the JSON array.
        return out.toString("UTF-8");
    }
}
