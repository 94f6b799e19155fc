/*
 * Declares the abstract contract for an in-app purchase service: setup and teardown, order lookup,
 * channel payments and result reporting, interceptors, and access to products, subscriptions,
 * session and appraiser. It holds no state or logic, so every behaviour comes from subclasses.
 */
package app.iap;

import android.content.Context;

import com.dordeno.mobile.componnent.qviapservice.base.core.ConsumePayResListener;
import com.dordeno.mobile.componnent.qviapservice.base.core.FlowConsumePayResListener;
import com.dordeno.mobile.componnent.qviapservice.base.core.IapContext;
import com.dordeno.mobile.componnent.qviapservice.base.core.PayInterceptor;
import com.dordeno.mobile.componnent.qviapservice.base.core.constants.PayChannelType;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.jallarix.vivaiap.payment.InformerPayResult;
import com.dordeno.jallarix.vivaiap.warehouse.AppraiserWrapper;
import com.dordeno.jallarix.vivaiap.warehouse.ProviderRes;

import iapmodel.PayCallback;
import iapmodel.PayInfo;
import iapmodel.ProductInfo;
import sku.SkuDetail;

import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IapService {

    public abstract void init(@NotNull IapContext context);

    public abstract boolean isReady();

    public abstract void release();

    @NotNull
    public abstract Single<BaseResponse> queryOrder(@Nullable String orderId);

    /**
     * channel is annotated as a PayChannelType value. callback may be null, while every other
     * argument must be non-null.
     */
    public abstract void reportPayResult(@NotNull Context context, @PayChannelType @NotNull String channel, @NotNull String productId, @NotNull InformerPayResult payResult, @Nullable PayCallback callback);

    public abstract void consumePay(@NotNull Context context, @NotNull PayInfo payInfo, @NotNull ConsumePayResListener payResListener);

    public abstract void flowConsumePay(@NotNull Context context, @PayChannelType @NotNull String channel, @NotNull String productId, @NotNull FlowConsumePayResListener resListener);

    /**
     * The wildcard type accepts a list of any PayInterceptor subtype.
     */
    public abstract void addPayInterceptors(@NotNull List<? extends PayInterceptor> interceptors);

    public abstract boolean isChannelEnabled(@NotNull String channel);

    public abstract boolean isChannelAvailable(@PayChannelType @NotNull String channel);

    /**
     * This getter and the four after it are nullable, so callers must handle a null result from
     * each.
     */
    @Nullable
    public abstract List<ProductInfo> getProducts();

    @Nullable
    public abstract ProviderRes<ProductInfo> getProductProvider();

    @Nullable
    public abstract ProviderRes<SkuDetail> getSubscriptionProvider();

    @Nullable
    public abstract IapSession getSession();

    @Nullable
    public abstract AppraiserWrapper getAppraiser();

}
