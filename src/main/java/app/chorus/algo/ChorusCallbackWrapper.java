/*
 * Wraps an IQAlgoCallback so that each event first calls Destroy on a QAlgoUtils, if one is
 * present, and then reaches the wrapped callback. onFileSaved, onProgress and onCancel are posted
 * to the UI thread of the Activity held by weak reference, and they are dropped if that Activity
 * has been collected. onResult and onError forward on the calling thread.
 */
package app.chorus.algo;

import android.app.Activity;

import com.dordeno.jallarix.sdk.model.chorus.IQAlgoCallback;

import java.lang.ref.WeakReference;

import jallarix.engine.base.QAlgoUtils;

public class ChorusCallbackWrapper implements IQAlgoCallback {

    public QAlgoUtils algoUtils;
    /**
     * A weak reference does not keep the Activity reachable, and get() returns null once it is
     * collected, which the posting methods check.
     */
    public WeakReference<Activity> activityRef;
    public IQAlgoCallback callback;

    public ChorusCallbackWrapper(Activity activity, QAlgoUtils algoUtils,
                                 IQAlgoCallback callback) {
        this.callback = callback;
        this.algoUtils = algoUtils;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResult(QAlgoUtils algoUtils) {
        if (algoUtils != null) {
            algoUtils.Destroy();
        }
        callback.onResult(algoUtils);
    }

    @Override
    public void onFileSaved(String s, String s1) {
        if (activityRef.get() != null) {
            activityRef.get().runOnUiThread(() -> failCallback(s, s1));
        }
    }

    @Override
    public void onProgress(int i, int i1) {
        if (activityRef.get() != null) {
            activityRef.get().runOnUiThread(() -> progressCallback(i, i1));
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (algoUtils != null) {
            algoUtils.Destroy();
        }
        callback.onError(errorMsg);
    }

    @Override
    public void onCancel() {
        if (activityRef.get() != null) {
            activityRef.get().runOnUiThread(() -> cancelCallback());
        }
    }

    /**
     * Runs on the UI thread and forwards to the wrapped onFileSaved after releasing the stored
     * engine instance.
     */
    private void failCallback(String s, String s1) {
        if (algoUtils != null) {
            algoUtils.Destroy();
        }
        callback.onFileSaved(s, s1);
    }

    private void progressCallback(int i, int i1) {
        if (algoUtils != null) {
            algoUtils.Destroy();
        }
        callback.onProgress(i, i1);
    }

    private void cancelCallback() {
        if (algoUtils != null) {
            algoUtils.Destroy();
        }
        callback.onCancel();
    }
}
