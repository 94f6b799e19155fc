/*
 * Global registry of purchase listeners. Callers register once, and each notify method fans one
 * purchase event out to every registered listener in registration order.
 */
package iap.callback;

import app.coffer.CofferStatus;

import com.dordeno.mobile.componnent.qviapservice.base.OnIapListener;

import java.util.ArrayList;
import java.util.List;

public class IapCallbacks {
    public static final List<OnIapListener> listeners = new ArrayList<>();

    /**
     * Null and already-present listeners (compared by equals) are ignored, so each listener is
     * called once per event.
     */
    public static void addListener(OnIapListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OnIapListener listener) {
        listeners.remove(listener);
    }

    public static void notifyPurchaseStarted() {
        for (OnIapListener listener : copyListeners()) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    public static void notifyPurchaseResult(int code, boolean success, String message, String detail) {
        for (OnIapListener listener : copyListeners()) {
            if (listener != null) {
                listener.onResultDetail(code, success, message, detail);
            }
        }
    }

    /**
     * Finishing is reported through onCancel.
     */
    public static void notifyPurchaseFinished() {
        for (OnIapListener listener : copyListeners()) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Unpacks the status into code, success flag and message for onResult.
     */
    public static void notifyPurchaseResultInfo(CofferStatus status) {
        for (OnIapListener listener : copyListeners()) {
            if (listener != null) {
                listener.onResult(status.getCode(), status.isSuccess(), status.getMessage());
            }
        }
    }

    /**
     * Notify loops iterate this snapshot, so a listener may add or remove listeners during its
     * callback without disturbing the current pass.
     */
    public static List<OnIapListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
