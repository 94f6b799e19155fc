/*
 * Keeps a singleton list of weak references to activities in creation order, so the last element
 * is the most recent one. Entries are added and removed by the lifecycle observer; weak references
 * let collected activities vanish without a destroy callback, and getTopActivity prunes those
 * before reading the end.
 */
package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    public static ActivityTracker instance;
    public List<WeakReference<Activity>> activities = new ArrayList<>();
    public boolean topActivityPaused;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Returns the reference to the last live entry, or null when the list is empty after pruning.
     */
    public WeakReference<Activity> getTopActivity() {
        removeClearedReferences();

        int n = activities.size();
        if (n > 0) {
            return activities.get(n - 1);
        } else {
            return null;

        }
    }

    public boolean containsActivity(String simpleName) {
        for (WeakReference<Activity> r : activities) {
            if (r == null) {
                continue;
            }
            Activity activity = r.get();
            if (activity != null && activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the end and removes only the newest entry holding this same instance.
     */
    public void removeActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == activity) {
                activities.remove(i);
                break;
            }
        }
    }

    public final void removeClearedReferences() {
        List<WeakReference<Activity>> remove = new ArrayList<>();
        for (WeakReference<Activity> element : activities) {
            if (element.get() == null) {
                remove.add(element);
            }
        }
        // WeakReference does not override equals, so removeAll drops exactly the collected
        // entries.
        activities.removeAll(remove);
    }


    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public boolean isTopActivityPaused() {
        return topActivityPaused;
    }

    public void setTopActivityPaused(boolean topActivityPaused) {
        this.topActivityPaused = topActivityPaused;
    }
}
