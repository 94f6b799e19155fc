/*
 * Runs the route module through three routing rounds against the shared BackendStandIn and checks
 * which country code and zone win each time. The callback appends the type of each onRouteReady
 * call to a list, and awaitReady blocks until that list reaches a given count. Each round must
 * therefore produce exactly one more ready call. The first round starts from a Japanese default
 * locale, the second sets the country the backend reports for the device's IP, and the third makes
 * a user choice through updateRoute.
 */
package route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordeno.mobile.platform.route.RouteCallback;
import com.dordeno.mobile.platform.route.RouteConfig;
import com.dordeno.mobile.platform.route.RouteManager;
import com.dordeno.mobile.platform.route.country.CountryZone;
import com.dordeno.mobile.platform.route.country.Zone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import backend.BackendStandIn;
import host.AwaitKt;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class RouteTest {

    private final BackendStandIn backend = BackendStandIn.shared();
    /**
     * Filled only by onRouteReady; its size is how awaitReady tells that a round has ended.
     */
    private final List<RouteCallback.Type> ready = new ArrayList<>();

    @After
    public void tearDown() {
        // The backend instance is shared by every test, so the "DE" set below would otherwise
        // still be reported to later tests.
        backend.ipCountry = null;
    }

    @Test
    public void routingPicksTheZoneAndKeepsTheServersDomains() throws Exception {
        // The default locale gives the first guess of the country, so the first round is expected
        // to report "JP" and the East Asia zone.
        Locale.setDefault(Locale.JAPAN);
        BackendHttp.init(RuntimeEnvironment.getApplication());
        RouteConfig config = new RouteConfig();
        config.routeHost = "https://rt.example";
        // Built-in domains exist only for the American zone, so the East Asia "medi" domain
        // asserted below cannot come from this table.
        HashMap<String, String> builtIn = new HashMap<>();
        builtIn.put("medi", "https://api-use.example");
        config.zoneUrls.put(Zone.ZONE_AMERICAN, builtIn);

        RouteManagerApi.startRouting(config, new RouteCallback() {
            @Override
            public void onRouteReady(Type type) {
                ready.add(type);
            }

            @Override
            public void onRouteError(int errorCode) {
            }

            @Override
            public void onEvent(String eventName, HashMap<String, String> eventMap) {
            }
        });
        awaitReady(1);
        // The first ready call must come from the network, not from a cached route.
        assertEquals(RouteCallback.Type.NETWORK, ready.get(0));
        assertEquals("JP", RouteManagerApi.getZoneCode());
        assertEquals(Zone.ZONE_EAST_ASIA, RouteManagerApi.getCurrentZone());
        assertEquals(backend.url(), RouteManagerApi.getZoneParams(Zone.ZONE_EAST_ASIA).get("medi"));
        assertEquals("asia1", RouteManagerApi.getZoneHeaders(Zone.ZONE_EAST_ASIA).get("X-Zone"));
        assertTrue(RouteManager.getInstance().getDomainCache().hasCache());

        // the server sees the device elsewhere: the locale's guess gives way
        backend.ipCountry = "DE";
        // A second round in the same process; with ipCountry set, "DE" must replace the locale's
        // "JP" and move the zone to Middle East.
        RouteManager.getInstance().requestRoute();
        awaitReady(2);
        assertEquals("DE", RouteManagerApi.getZoneCode());
        assertEquals(Zone.ZONE_MIDDLE_EAST, RouteManagerApi.getCurrentZone());

        // the user's choice stays, whatever the server sees
        RouteManagerApi.updateRoute("US");
        // The user's choice also ends in a ready call, which makes three in all.
        awaitReady(3);
        assertEquals(Zone.ZONE_AMERICAN, RouteManagerApi.getCurrentZone());
        assertEquals(CountryZone.Type.USER, RouteManager.getInstance().getCountryConfig().getType());
        assertEquals("US", RouteManagerApi.getZoneCode());
    }

    /**
     * Waits up to 10 seconds for at least count ready calls, then requires exactly count, so an
     * extra call fails the test; for example, awaitReady(2) fails if a third call has already
     * arrived.
     */
    private void awaitReady(int count) {
        AwaitKt.await("the route", 10_000, () -> ready.size() >= count);
        assertEquals(count, ready.size());
    }
}
