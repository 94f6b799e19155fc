/*
 * Groups static view helpers: checking whether a context is still usable, classifying low-end
 * devices, sizing a RecyclerView's recycled pool, toggling Glide requests while scrolling, and
 * formatting byte sizes. isLowEndDevice feeds configureRecycledViewPool, and isContextAlive guards
 * the scroll listener before it touches Glide.
 */
package viewutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import compat.ApiCompat;

public final class ViewUtils {

    public static boolean isContextAlive(@NonNull Context context) {
        if (context == null) return false;
        // Only an Activity can be judged dead; any other context counts as alive, and an Activity
        // also counts as alive when ApiCompat.canCheckDestroyed() is false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (ApiCompat.canCheckDestroyed() && (activity.isDestroyed() || activity.isFinishing())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断当前设备是不是小内存的设备
     */
    public static boolean isLowRamDevice(Context context) {
        if (context == null) return false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        return activityManager.isLowRamDevice();
    }

    /**
     * 对 RecyclerView 的 RecycledViewPool 进行配置
     */
    public static void configureRecycledViewPool(RecyclerView recyclerView) {
        if (recyclerView == null) return;

        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        if (recycledViewPool != null) {
            // Applies to view type 0 only: at most 2 spare views on a low-end device and 4
            // otherwise.
            recycledViewPool.setMaxRecycledViews(0, isLowEndDevice(recyclerView.getContext()) ? 2 : 4);
        }
    }

    /**
     * 监听 RecyclerView 滚动状态，对 Glide 加载进行暂停和恢复的操作
     */
    public static void pauseGlideOnScroll(RecyclerView recyclerView) {
        if (recyclerView == null) return;

        recyclerView.r(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                Context context = view.getContext();
                // Returns before Glide.with once the Activity is destroyed or finishing, so no
                // request manager is looked up for a dead screen.
                if (!ViewUtils.isContextAlive(context)) {
                    return;
                }

                RequestManager requestManager = Glide.with(context);
                // Only state 2 calls V, and only when not paused; every other state calls X, and
                // only when paused.
                switch (newState) {
                    // 2: settling
                    case 2:
                        if (!requestManager.isPaused()) {
                            requestManager.V();
                        }
                        break;
                    default:
                        if (requestManager.isPaused()) {
                            requestManager.X();
                        }
                        break;
                }
            }
        });
    }

    public static boolean isLowEndDevice(Context context) {
        // True on low-RAM hardware, or on any platform below API 23 whatever its memory.
        return isLowRamDevice(context) || Build.VERSION.SDK_INT < 23;
    }

    /**
     * 功能描述: 格式化文件大小，以GB/MB/KB的方式显示
     */
    public static String formatFileSize(Context context, int size) {
        // The int argument widens to long, so sizes above Integer.MAX_VALUE (2147483647 bytes)
        // cannot be passed in.
        return Formatter.formatFileSize(context, size);
    }
}
