/*
 * Has one method, createHwContext, which returns null for any context it is given.
 */
package iap;

import com.dordeno.mobile.componnent.qviapservice.base.core.IapContext;

import org.jetbrains.annotations.Nullable;

public final class HwIapContextHelper {

    @Nullable
    public static IapContext.HwIapContext createHwContext(IapContext context) {
        return null;
    }

}
