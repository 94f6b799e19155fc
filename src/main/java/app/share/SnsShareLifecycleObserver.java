/*
 * Releases a SnsShareHandler when the observed lifecycle reaches ON_DESTROY, then drops the
 * reference, so a second destroy event or a null handler does nothing.
 */
package app.share;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.share.sns.SnsShareHandler;

public class SnsShareLifecycleObserver implements LifecycleObserver {
    public SnsShareHandler shareBase;

    public SnsShareLifecycleObserver(SnsShareHandler shareBase) {
        this.shareBase = shareBase;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        if (shareBase != null) {
            shareBase.release();
            shareBase = null;
        }
    }
}
