/*
 * Holds two factory methods, one for an IAP context holder and one for a subscription's SkuDetail.
 * Both return null whatever they are given.
 */
package iap;

import com.dordeno.mobile.componnent.qviapservice.base.core.IapContext;

import iapcontext.IapContextHolder;
import sku.SkuDetail;

import org.jetbrains.annotations.Nullable;

public final class VivaIapContextHelper {

    @Nullable
    public static IapContextHolder createVivaContext(IapContext.VivaIapContext context) {
        return null;
    }

    @Nullable
    public static SkuDetail createSubscription(IapContext.VivaIapContext context,@Nullable String productId) {
        return null;
    }
}
