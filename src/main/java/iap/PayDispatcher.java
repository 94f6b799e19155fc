/*
 * Sends a purchase request either to a subclass's payment code or nowhere. Each pay call first
 * asks every registered interceptor whether it wants the request, and the first one that says yes
 * stops the payment. Interceptors are kept in a map keyed by channel name, so adding a second
 * interceptor with the same channel name replaces the first.
 */
package iap;

import android.content.Context;

import com.dordeno.mobile.componnent.qviapservice.base.core.PayInterceptor;
import com.dordeno.mobile.componnent.qviapservice.base.core.constants.PayChannelType;
import com.dordeno.jallarix.vivaiap.payment.InformerPayResult;

import java.util.HashMap;
import java.util.Map;

import iapmodel.PayCallback;

public abstract class PayDispatcher {
    /**
     * HashMap iteration order is not fixed, so when several interceptors would intercept, which
     * one is asked first can vary; only whether any of them says yes decides the outcome.
     */
    public Map<String, PayInterceptor> interceptors = new HashMap<>();

    public void payWithInterceptors(Context activity, @PayChannelType String payChannel, String productId, InformerPayResult listener) {
        boolean intercepted = false;
        if (interceptors != null && !interceptors.isEmpty()) {
            for (PayInterceptor interceptor: interceptors.values()) {
                if (interceptor != null && interceptor.shouldIntercept(activity)) {
                    intercepted = true;
                    break;
                }
            }
        }
        // When a request is intercepted, doPay does not run and this class does not call the
        // listener.
        if (!intercepted) {
            doPay(activity, payChannel, productId, listener);
        }
    }
    public void payWithCallback(Context activity, @PayChannelType String payChannel, String productId, InformerPayResult listener,PayCallback payCallback) {
        boolean intercepted = false;
        if (interceptors != null && !interceptors.isEmpty()) {
            for (PayInterceptor interceptor: interceptors.values()) {
                if (interceptor != null && interceptor.shouldIntercept(activity)) {
                    intercepted = true;
                    break;
                }
            }
        }
        if (!intercepted) {
            doPayWithCallback(activity, payChannel, productId, listener,payCallback);
        }
    }

    public abstract void doPay(Context activity, @PayChannelType String payChannel, String productId, InformerPayResult listener);

    public abstract void doPayWithCallback(Context activity, @PayChannelType String payChannel, String productId, InformerPayResult listener,PayCallback payCallback);

    public void addInterceptor(PayInterceptor payInterceptor) {
        // A null interceptor is ignored, so nothing is stored for it.
        if (payInterceptor == null) {
            return;
        }
        interceptors.put(payInterceptor.getChannelName(), payInterceptor);
    }
}
