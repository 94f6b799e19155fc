package route;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dordeno.mobile.platform.route.RouteManager;
import com.welvilio.face.base.service.device.IRouteConfigService;

import java.util.HashMap;

/**
 * The routed domains of the current zone, for the HTTP core (app.network.DordeNoHttpConfig).
 */
@Route(path = "/route/config")
public class RouteConfigServiceImpl implements IRouteConfigService {

    @Override
    public HashMap<String, String> getDomainMap() {
        // before routing has started there is no zone, and so no routed domain
        if (RouteManager.getInstance().getCountryZoneManager() == null) {
            return null;
        }
        return RouteManagerApi.getZoneParams(RouteManagerApi.getCurrentZone());
    }

    @Override
    public void init(Context context) {
    }
}
