/*
 * Keeps one payment network listener in a static field: the first register call wins, and later
 * ones are ignored until unregister clears it. getListener never returns null; it hands out a
 * fallback that fails every request.
 */
package app.payment.client;

import android.util.Log;

import com.google.gson.JsonElement;
import com.dordeno.plugin.net.PayClientNetListener;

import io.reactivex.Single;

import ui.PayRequest;

/**
 * <pre>
 *     desc   : 充值网络接口注册、取消注册类
 * </pre>
 */
public final class PayClientNetHolder {
    public static PayClientNetListener listener;
    public static final String TAG = "a";

    public static void register(PayClientNetListener listener) {
        if (PayClientNetHolder.listener != null) {
            Log.w(TAG, "PayClientNetListener had registered! Don't take effect.");
            return;
        }
        PayClientNetHolder.listener = listener;
    }

    public static void unregister() {
        PayClientNetHolder.listener = null;
    }

    public static PayClientNetListener getListener() {
        // A new fallback is created on each call when nothing is registered.
        return null == listener ? new EmptyPayClientNetListener() : listener;
    }

    public static boolean isRegistered() {
        return null != listener;
    }

    public static class EmptyPayClientNetListener implements PayClientNetListener {
        @Override
        public Single<JsonElement> request(PayRequest payRequest) {
            // Each request fails with an error Single instead of returning data.
            return Single.error(new Throwable("Not register valid PayClientNetListener."));
        }
    }
}
