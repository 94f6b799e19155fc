/*
 * Lifecycle skip hooks for IActivity; each returns false, so callers never skip an activity, its
 * resume or its pause.
 */
package mvp;

import com.dordeno.mobile.component.utils.mvp.IActivity;

public final class ActivityChecks {

    public static boolean shouldSkipActivity(IActivity activity) {
       return false;
    }

    public static boolean shouldSkipActivityResume(IActivity activity) {
        return false;
    }

    public static boolean shouldSkipActivityPause(IActivity activity) {
        return false;
    }
}
