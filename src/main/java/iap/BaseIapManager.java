/*
 * Base class for in-app purchase managers. Subclasses supply a pay dispatcher, a context holder
 * and two requesters through the create methods. Each getter builds its object on first use and
 * keeps it in a field. pay and dispatchPay send a purchase through the dispatcher, which skips it
 * when a registered interceptor intercepts. fetchResponse passes a product name and activity code
 * to IapRequests.exchangeVipCode2.
 */
package iap;

import android.content.Context;

import com.dordeno.mobile.componnent.qviapservice.base.core.PayInterceptor;
import com.dordeno.mobile.componnent.qviapservice.base.core.constants.PayChannelType;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.jallarix.vivaiap.coffer.RequesterRes;
import com.dordeno.jallarix.vivaiap.payment.InformerPayResult;

import iapcontext.IapContextHolder;
import iapmodel.PayCallback;
import iapmodel.ProductInfo;
import sku.SkuDetail;
import app.iap4.IapRequests;
import io.reactivex.Single;

public abstract class BaseIapManager {
    public PayDispatcher payDispatcher;
    public IapContextHolder vivaContext;
    public RequesterRes<ProductInfo> productRequester;
    public RequesterRes<SkuDetail> itemRequester;

    /**
     * This goes through getPayDispatcher, so adding an interceptor before any payment still
     * creates the dispatcher. If the subclass returns a null dispatcher, this does nothing.
     */
    public void addInterceptor(PayInterceptor payInterceptor) {
        PayDispatcher dispatcher = getPayDispatcher();
        if (dispatcher != null) {
            dispatcher.addInterceptor(payInterceptor);
        }
    }

    /**
     * createPayDispatcher runs again on every call for as long as it keeps returning null, because
     * null is never kept.
     */
    public final PayDispatcher getPayDispatcher() {
        if (payDispatcher == null) {
            payDispatcher = createPayDispatcher();
        }
        return payDispatcher;
    }

    public abstract PayDispatcher createPayDispatcher();

    /**
     * Uses the same lazy pattern as getPayDispatcher: a null result is not kept, so the factory is
     * called again next time.
     */
    public IapContextHolder getVivaContext() {
        if (vivaContext != null) {
            return vivaContext;
        }
        vivaContext = createVivaContext();
        return vivaContext;
    }


    public abstract IapContextHolder createVivaContext();

    public RequesterRes<ProductInfo> getProductRequester() {
        if (productRequester != null) {
            return productRequester;
        }
        productRequester = createProductRequester();
        return productRequester;
    }

    public abstract RequesterRes<ProductInfo> createProductRequester() ;

    public RequesterRes<SkuDetail> getItemRequester() {
        if (itemRequester != null) {
            return itemRequester;
        }
        itemRequester = createItemRequester();
        return itemRequester;
    }

    public abstract RequesterRes<SkuDetail> createItemRequester();

    public void dispatchPay(Context context, @PayChannelType String payChannel, String productId, InformerPayResult listener,PayCallback payCallback) {
        PayDispatcher dispatcher = getPayDispatcher();
        // Without a dispatcher the payment is not started, and neither the listener nor the
        // callback is called from here.
        if (dispatcher != null) {
            dispatcher.payWithCallback(context, payChannel, productId, listener,payCallback);
        }
    }

    public Single<BaseResponse> fetchResponse(String productName, String activityCode) {
        return IapRequests.exchangeVipCode2(productName, activityCode);
    }

    /**
     * Passes a null PayCallback on to payWithCallback.
     */
    public void pay(Context context, @PayChannelType String payChannel, String productId, InformerPayResult listener) {
        dispatchPay(context, payChannel, productId, listener,null);
    }
}
