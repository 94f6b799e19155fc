/*
 * Static methods for purchase start, cancel, purchase result and restore result. Each takes the
 * target listener as its first argument, and the class holds no state.
 */
package iap.callback;

import com.dordeno.mobile.componnent.qviapservice.base.OnIapListener;

public final class IapNotifier {
    public static void sendRestoreResult(OnIapListener listener, int id, boolean isRestore, String errorMsg) {
    }

    public static void sendPurchaseResult(OnIapListener listener, int id, boolean isRestore, String errorMsg, String chineseError) {
    }

    public static void sendPurchaseCanceled(OnIapListener listener) {
    }

    public static void sendPurchaseStarted(OnIapListener listener) {
    }
}
