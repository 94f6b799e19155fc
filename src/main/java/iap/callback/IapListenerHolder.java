package iap.callback;

import java.util.Map;

/**
 * Holds the listener that the IAP flow hands its analytics events to.
 */
public final class IapListenerHolder {

    private static final IapListenerHolder INSTANCE = new IapListenerHolder();

    public interface IapEventListener {
        void onEvent(String name, Map<String, String> params);
    }

    private IapEventListener iapEventListener;

    public static IapListenerHolder getInstance() {
        return INSTANCE;
    }

    public IapEventListener getIapEventListener() {
        return iapEventListener;
    }
}
