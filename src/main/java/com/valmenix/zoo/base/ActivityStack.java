package com.valmenix.zoo.base;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 栈，可以根据 Activity Name 进行栈操作
 */
public class ActivityStack {

    /**
     * 根据 Action 标记所显示 Activity
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ActivityAction {
        // actions
        String[] value();
    }

    /**
     * Index 0 is the bottom of the stack, and the last element is the top.
     */
    public Stack<Activity> activities = new Stack<>();

    @MainThread
    public static ActivityStack getInstance() {
        return InstanceHolder.getInstance();
    }

    @NonNull
    public List<Activity> getActivities() {
        // A copy, so callers can iterate or change it without touching the stack.
        return new ArrayList<>(activities);
    }

    public static class InstanceHolder {

        public static ActivityStack INSTANCE;

        static {
            // Created once, when the holder class is initialized.
            INSTANCE = new ActivityStack();
        }

        public static ActivityStack getInstance() {
            return INSTANCE;
        }

    }

    private ActivityStack() {

    }

    /**
     * 清理栈中 Activity
     */
    public synchronized void clearStack() {
        // Walks from the top down so that remove(i) never shifts an entry not yet visited. Null
        // entries are skipped and stay in the stack.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                activities.remove(i);
            }
        }
    }

    /**
     * Get Current Number
     *
     * @return Number of all activities in current stack
     */
    public synchronized int size() {
        return activities == null ? 0 : activities.size();
    }

    /**
     * Get Top Activity
     *
     * @return activity: Top activity in current stack. Null if stack is empty
     */
    @Nullable
    public synchronized Activity getTopActivity() {
        // With 3 activities this returns index 2. On an empty stack it returns null.
        return isEmpty()
                ? null
                : (activities.size() >= 1)
                ? activities.get(activities.size() - 1)
                : null;
    }

    /**
     * Get Previous Activity
     *
     * @return activity: Previous activity in current stack. Null if only one activity in current stack
     */
    @Nullable
    public synchronized Activity getPreviousActivity() {
        // With 3 activities this returns index 1. With one activity or none it returns null.
        return isEmpty()
                ? null
                : (activities.size() >= 2)
                ? activities.get(activities.size() - 2)
                : null;
    }

    /**
     * Check if type of activity exists in current stack
     *
     * @param aClass Class type of some activity
     * @return Boolean
     */
    public synchronized boolean containsActivity(Class<?> aClass) {
        if (activities == null || activities.size() == 0) {
            return false;
        }
        for (Activity activity : activities) {
            // Matches the exact class only. Subclasses of aClass do not count.
            if (activity.getClass() == aClass) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查目前 Stack 是否为空
     */
    public synchronized boolean isEmpty() {
        if (activities == null || activities.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 遍历栈中的 Activity，目前总是返回 false
     */
    public synchronized boolean checkAllActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
        }
        return false;
    }

    /**
     * 关闭第一个类名匹配的 activity
     *
     * @param activityName
     */
    public synchronized void finishActivity(@NonNull String activityName) {
        // Only the first match from the bottom is closed. It leaves the stack before finish() is
        // called.
        for (Activity activity : activities) {
            if (activityName.equals(activity.getClass().getName())) {
                activities.remove(activity);
                activity.finish();
                // The break must follow the remove. Going on with the for-each after changing the
                // stack would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * 结束绑定了其它 action 或未绑定 action 的 Activities
     *
     * @param action
     */
    public synchronized void finishUnmatchedAction(@NonNull String action) {
        finishByAction(action, false);
    }

    /**
     * 结束 actions 中含有 action 的 Activities
     *
     * @param action
     */
    public synchronized void finishMatchingAction(@NonNull String action) {
        finishByAction(action, true);
    }

    /**
     * 按 ActivityAction 上的 actions 关闭 Activities
     * rearrange 为 true：关闭 actions 中含有 actionId 的 Activity
     * rearrange 为 false：关闭 actions 中含有其它 action 或未绑定 actions 的 Activity
     *
     * @param actionId
     */
    public final synchronized void finishByAction(@NonNull String actionId, boolean rearrange) {
        // Walks from the top down. The bounds check keeps get(i) in range if the stack shrank past
        // i.
        for (int i = activities.size() - 1; i >= 0; i--) {
            final Activity activity = (i < activities.size()) ? activities.get(i) : null;
            if (activity != null) {
                final ActivityAction animation = (ActivityAction) activity.getClass().getAnnotation(ActivityAction.class);
                final String[] actions = animation == null ? null : animation.value();
                // An activity is handled at most once, because the break runs after the first
                // action that decides it.
                if (actions != null && actions.length != 0) {
                    for (String action : actions) {
                        if (rearrange) {
                            if (action.equals(actionId)) {
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                                removeActivity(activity);
                                break;
                            }
                        } else {
                            // With actions {"home", "edit"} and actionId "home", "edit" differs,
                            // so the activity is closed. Any other bound action is enough, even
                            // when actionId is also bound.
                            if (!action.equals(actionId)) {
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                                removeActivity(activity);
                                break;
                            }
                        }
                    }
                } else if (!rearrange) { // 未绑定 actions 的 activity 也会被关闭
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    removeActivity(activity);
                }
            }
        }
    }

    /**
     * Close all activities
     */
    public synchronized void finishAllActivities() {
        finishAllExcept(null);
    }

    /**
     * Close all activities except given activity
     *
     * @param exceptActivity except activity
     */
    public synchronized void finishAllExcept(@Nullable Activity exceptActivity) {
        // Compares by identity. A null exceptActivity closes every activity.
        for (int i = activities.size() - 1; i >= 0; i--) {
            final Activity activity = (i < activities.size()) ? activities.get(i) : null;
            if (activity != null) {
                if (exceptActivity != null && activity == exceptActivity) {
                    continue;
                }
                // The activity leaves the stack before finish() is called.
                activities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public synchronized void finishAllExceptClass(@Nullable Class<? extends Activity> exceptActivityclass) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            final Activity activity = activities.get(i);
            if (activity != null) {
                // Compares exact classes, so every instance of that class is kept.
                if (exceptActivityclass != null && activity.getClass() == exceptActivityclass) {
                    continue;
                }
                removeActivity(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Push a new activity in to the current task stack
     *
     * @param activity a new instance of current activity
     */
    public synchronized void pushActivity(@NonNull Activity activity) {
        // Ignores an activity already present, so each instance appears at most once.
        if (activities.contains(activity)) {
            return;
        }
        activities.add(activity);
    }

    /**
     * Pop current activity from activity stack without finish it
     *
     * @param activity the activity you want remove from stack
     */
    public synchronized void removeActivity(Activity activity) {
        // Only takes the activity off the stack and leaves it running. Passing one that is not
        // present changes nothing.
        activities.remove(activity);
    }

}
