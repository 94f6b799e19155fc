package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.Supplier;

/**
 * The platform's HTTP core set up with the app's key, as the start does, its requests on a
 * production domain, which the setting provider sends to the backend stand-in.
 */
public final class BackendHttp {

    private BackendHttp() {
    }

    /** Requests with no device or user of their own. */
    public static void init(Context context) {
        init(context, new HttpConfig(), HttpParams::new);
    }

    /** With the test's own config (the app key is set on it) and request params (the domain is set on each). */
    public static void init(Context context, HttpConfig config, Supplier<HttpParams> params) {
        config.appKey = "10000101";
        DordeNoHttpCore.init(context, config);
        DordeNoHttpCore.setHttpClientProvider(apiPath -> {
            HttpParams request = params.get();
            request.setDomain(new DordeNoDomain("https://api-sgp.example"));
            return request;
        });
    }

    /** The device is online. */
    public static void online(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }
}
