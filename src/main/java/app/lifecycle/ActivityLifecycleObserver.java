/*
 * Registered as application lifecycle callbacks, it mirrors each created activity into both
 * ActivityStack and ActivityTracker and calls removal on both when it is destroyed. Pause and
 * resume toggle the tracker's paused flag, so the tracker can tell whether its top activity is in
 * the foreground.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.valmenix.zoo.base.ActivityStack;

public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.e(TAG, "onActivityCreated = " + activity.getClass().getName());
        ActivityStack.getInstance().pushActivity(activity);
        ActivityTracker.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e(TAG, "onActivityDestroyed = " + activity.getClass().getName());
        ActivityStack.getInstance().removeActivity(activity);
        ActivityTracker.getInstance().removeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A finishing activity is dropped from the tracker at pause rather than waiting for
        // destroy, and the flag is cleared since it is leaving.
        if (activity.isFinishing()) {
            ActivityTracker.getInstance().setTopActivityPaused(false);
            ActivityTracker.getInstance().removeActivity(activity);
        } else {
            ActivityTracker.getInstance().setTopActivityPaused(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.e(TAG, "onActivitySaveInstanceState = " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming any activity clears the flag set by a non-finishing pause.
        ActivityTracker.getInstance().setTopActivityPaused(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}
