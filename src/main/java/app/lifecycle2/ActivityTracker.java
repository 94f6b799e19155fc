package app.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.component.utils.lifecycle.OnAppStatusChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity Lifecycle Tracker / Activity 生命周期追踪器
 * <p>
 * 主要功能：
 * 1. 统一管理所有 Activity 实例
 * 2. 监听应用的前后台状态变化
 * 3. 提供顶部 Activity 访问
 * 4. 支持自定义前后台监听器
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final String logTag = "ze.a";

    public boolean background;

    /**
     * State Listeners - 状态监听器列表
     * 存储所有订阅前后台状态变化的回调
     * 使用 CopyOnWriteArrayList 确保线程安全
     */
    public List<OnAppStatusChangedListener> statusListeners = new CopyOnWriteArrayList<>();

    /**
     * Activity References - Activity 引用列表
     * 使用 WeakReference 避免内存泄漏
     * 使用 CopyOnWriteArrayList 确保线程安全
     */
    public List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();

    public int foregroundCount = 0;
    public boolean debugEnabled = false;

    /**
     * Get Top Activity Reference
     * 获取顶部 Activity 引用
     * <p>
     * 此方法返回最后创建且仍存活的 Activity 的弱引用。
     * 会先清理已被回收的 Activity 引用。
     * <p>
     * Note / 注意：
     * - 列表为空时返回 null
     * - 需要调用 ref.get() 获取实际的 Activity 对象
     *
     * @return WeakReference to top Activity / 顶部 Activity 的弱引用
     */
    public WeakReference<Activity> getTopActivityRef() {
        cleanupDeadRefs();
        int size = activities.size();
        if (size <= 0) {
            return null;
        }
        // 返回列表最后一个元素，即最顶部的 Activity
        return activities.get(size - 1);
    }

    /**
     * Initialize Activity Tracker
     * 初始化 Activity 追踪器
     * <p>
     * 此方法设置应用级别的生命周期监听。
     *
     * @param app          Application instance / Application 实例
     * @param debugEnabled Debug mode switch / 调试模式开关
     */
    public void init(Application app, boolean debugEnabled) {
        register(app);
        this.debugEnabled = debugEnabled;
    }

    /**
     * Finish All Activities
     * 结束所有 Activity
     * <p>
     * 逻辑：
     * 1. 遍历所有 Activity 引用
     * 2. 跳过已被回收的 Activity
     * 3. 调用每个 Activity 的 finish() 方法
     */
    public void finishAll() {
        // This works on a copy, so removals triggered by finish() do not affect the loop.
        List<WeakReference<Activity>> all = getActivities();
        for (WeakReference<Activity> value : all) {
            Activity activity = value.get();
            if (activity == null) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * Debug Log Output
     * 调试日志输出
     *
     * @param msg Log message / 日志消息
     */
    public final void log(String msg) {
        if (debugEnabled) {
            Log.d(logTag, msg);
        }
    }

    /**
     * Register Application Lifecycle Callbacks
     * 注册应用生命周期回调
     * <p>
     * 先 unregister，防止重复注册同一个监听器。
     *
     * @param app Application instance / Application 实例
     */
    public void register(Application app) {
        // Unregistering first keeps a repeated init or register from delivering every callback
        // twice.
        app.unregisterActivityLifecycleCallbacks(this);
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Dispatch Status Change Event
     * 分发状态变化事件
     * <p>
     * 逻辑：
     * 1. 记录调试日志
     * 2. 检查是否有监听器
     * 3. 遍历所有监听器并调用回调
     *
     * @param activity     Current activity / 当前 Activity
     * @param isForeground Is foreground / 是否在前台
     */
    public final void dispatchStatus(Activity activity, boolean isForeground) {
        log("postStatus: " + activity + " isForeground: " + isForeground + " mStatusListeners: " + statusListeners.size());
        if (statusListeners.isEmpty()) {
            return;
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that adds or removes
        // listeners does not disturb this loop.
        for (OnAppStatusChangedListener statusListener : statusListeners) {
            statusListener.onAppStatusChanged(activity, isForeground);
        }
    }

    /**
     * Remove Activity Reference
     * 移除 Activity 引用
     * <p>
     * 从列表末尾向前查找，移除第一个匹配的 Activity。
     *
     * @param activity Activity to remove / 要移除的 Activity
     */
    public final void removeActivity(Activity activity) {
        // The search runs from the end because new activities are appended there. It matches by
        // identity and removes at most one entry. Entries whose activity was collected read as
        // null and never match a non-null activity.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity tempActivity = activities.get(i).get();
            if (tempActivity == activity) {
                activities.remove(i);
                return;
            }
        }
    }

    /**
     * Cleanup Dead References
     * 清理已被回收的引用
     * <p>
     * 逻辑：
     * 1. 创建临时列表存储需要移除的引用
     * 2. 遍历所有引用，检查有效性
     * 3. 将无效引用加入移除列表
     * 4. 批量移除所有无效引用
     * <p>
     * Note / 注意：
     * - 调用 getTopActivityRef 时会执行
     */
    public final void cleanupDeadRefs() {
        List<WeakReference<Activity>> removeList = new ArrayList<>();
        for (WeakReference<Activity> value : activities) {
            if (value.get() == null) {
                removeList.add(value);
            }
        }
        // WeakReference does not override equals, so removeAll drops exactly these entries.
        // Removing in one call also copies the copy-on-write list once instead of once per entry.
        activities.removeAll(removeList);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        log("onActivityCreated: " + activity + " savedInstanceState: " + savedInstanceState);
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        log("onActivityDestroyed: " + activity);
        removeActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        log("onActivityPaused: " + activity + " isFinishing: " + activity.isFinishing());
        // A finishing activity is dropped at pause so getTopActivityRef stops returning it early.
        // The later removal in onActivityDestroyed then finds no match and does nothing.
        if (activity.isFinishing()) {
            removeActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        log("onActivityResumed: " + activity + " isBackground: " + background);
        // background starts false, so the first launch sends no foreground event. Only a resume
        // that follows a background dispatch sends one.
        if (background) {
            background = false;
            dispatchStatus(activity, true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        log("onActivitySaveInstanceState: " + activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        foregroundCount++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        log("onActivityStopped: " + activity + " isBackground: " + background + " mForegroundCount: " + foregroundCount);
        foregroundCount--;
        // foregroundCount counts activities started but not yet stopped across the app. Example: A
        // starts (1), B starts (2), A stops (1) and nothing is sent; B stops (0), background is
        // set and one event goes out. The background check keeps a later stop at zero or below
        // from sending it again.
        if (background || foregroundCount > 0 || activity.isChangingConfigurations()) {
            return;
        }
        background = true;
        dispatchStatus(activity, false);
    }

    /**
     * Get Singleton Instance
     * 获取单例实例
     *
     * @return ActivityTracker instance / ActivityTracker 实例
     */
    public static ActivityTracker getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Singleton Holder
     * 单例持有类
     * 使用静态内部类实现线程安全的单例模式
     */
    public static class Holder {
        public static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    /**
     * Add Foreground/Background Listener
     * 添加前后台监听器
     *
     * @param listener Listener callback / 监听器回调
     */
    public void addListener(OnAppStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    /**
     * Get All Activity References
     * 获取所有 Activity 引用
     * <p>
     * Note / 注意：
     * - 返回的是 WeakReference，需要 get() 获取实际对象
     * - 返回一个新的列表副本，不影响内部列表
     *
     * @return List of activity references / Activity 引用列表
     */
    public List<WeakReference<Activity>> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * Remove Foreground/Background Listener
     * 移除前后台监听器
     * <p>
     * Note / 注意：
     * - 需要传入添加时使用的监听器对象引用
     *
     * @param listener Listener to remove / 要移除的监听器
     */
    public void removeListener(OnAppStatusChangedListener listener) {
        statusListeners.remove(listener);
    }
}
