/*
 * Shows toasts from anywhere through one shared static Toast: showSystemToast uses the platform
 * text toast, while the other show methods build a custom layout through showCustomToast and
 * display it 100 ms later on the main thread. Each new Toast passes through hookToast, which on
 * API 24 and 25 swaps the toast's internal handler for ToastHandler so exceptions thrown while the
 * platform shows or hides it are printed instead of propagating. Contexts are reduced to the
 * application context, and text or resource lookups that fail or come out empty show nothing.
 */
package com.dordeno.mobile.component.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Desc toast工具类
 */
public class ToastUtils {
    /**
     * Thread of the last showCustomToast call; a call from a different thread, or after that
     * thread was collected, builds a fresh Toast.
     */
    public static WeakReference<Thread> lastThread; // 记录之前显示toast的线程
    /**
     * Holds the text most recently passed to a show call, set even if showing then fails.
     */
    public static String message = ""; // 保存之前的信息
    /**
     * Runs the delayed show on the main thread whatever thread calls showCustomToast.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single toast shared by all show methods and cancel; reusing it lets a new message
     * replace the one on screen.
     */
    public static Toast toast;
    /**
     * Vertical offset for the custom toasts, 350 dp converted to pixels once at class load.
     */
    public static float yOffset = SizeUtils.dpToPx(350.0F);
    public static boolean hooked = false;

    /**
     * 使用系统样式显示toast
     */
    @SuppressLint("ShowToast")
    public static void showSystemToast(Context context, int strId, int duration) {
        try {
            String text = context.getString(strId);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            message = text;
            if (toast == null) {
                // Built from the application context so the static field does not keep an Activity
                // alive.
                toast = Toast.makeText(context.getApplicationContext(), text, duration);
                hookToast(toast);
            } else {
                try {
                    // setText throws a RuntimeException when the shared toast was built by
                    // showCustomToast with a custom view, so a fresh text toast replaces it.
                    toast.setText(text);
                } catch (RuntimeException e) {
                    toast = Toast.makeText(context.getApplicationContext(), text, duration);
                    hookToast(toast);
                }
            }
            if (toast != null) {
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastText(Context context, String text, int duration, int gravity) {
        if (context == null)
            return;
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            showCustomToast(context, text, duration, gravity, 0, yOffset);
        }
    }

    public static void showBottomToast(Context context, String text, int duration) {
        showCustomToast(context, text, duration, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);
    }

    public static void showBottomToast(Context context, int strId, int duration) {
        if (context == null)
            return;
        try {
            // A missing resource id throws here and is printed instead of shown.
            String text = context.getString(strId);
            if (!TextUtils.isEmpty(text)) {
                showCustomToast(context, text, duration, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastWithGravity(Context context, int strId, int duration, int gravity) {
        if (context == null)
            return;
        try {
            String text = context.getString(strId);
            if (!TextUtils.isEmpty(text)) {
                showCustomToast(context, text, duration, gravity, 0, yOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortToast(Context context, String text) {
        if (context == null)
            return;
        showToastText(context, text, Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void showShortToast(Context context, int stringId) {
        if (context == null)
            return;
        try {
            String text = context.getString(stringId);
            showToastText(context, text, Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context == null)
            return;
        showToastText(context, text, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void showLongToast(Context context, int strId) {
        if (context == null)
            return;
        try {
            String text = context.getString(strId);
            showToastText(context, text, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the shared toast is cancelled; a show already posted by showCustomToast still runs 100
     * ms later and shows it again.
     */
    public static void cancel() {
        try {
            if (toast != null)
                toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用自定义布局显示toast，延迟100ms弹出
     */
    @SuppressLint("ShowToast")
    public static void showCustomToast(Context context, String text, int duration, int gravity,
                                       float xOffset, float yOffset) {
        if (TextUtils.isEmpty(text))
            return;
        Thread currentThread = Thread.currentThread();
        try {
            message = text;
            // The toast is reused only for consecutive calls from the same thread; no toast, or a
            // changed or collected thread, forces a new one.
            if (toast == null || lastThread == null || lastThread.get() != currentThread) {
                toast = new Toast(context.getApplicationContext());
                hookToast(toast);
            }
            // Inflating with a null root drops the layout root's layout params; the layout must
            // contain a TextView with id toast_text.
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(
                    R.layout.common_toast_layout, null);
            TextView textView = view
                    .findViewById(R.id.toast_text);
            textView.setText(text);
            if (toast != null) {
                // Cancelling first hides the current toast so the new view, duration and gravity
                // take effect on a fresh show.
                toast.cancel();
                toast.setView(view);
                toast.setDuration(duration);
                // Offsets are truncated to int, so 12.9f becomes 12.
                toast.setGravity(gravity, (int) xOffset, (int) yOffset);
                // The show reads the static field when it runs, so a toast replaced within those
                // 100 ms is the one shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.show();
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded even when building or showing failed, so the next call from this thread reuses
        // the toast.
        lastThread = new WeakReference<>(currentThread);
    }

    /**
     * 在 Android 7.x 上替换 Toast 内部的 Handler，捕获显示时的 BadTokenException
     *
     * @param toast
     */
    public static void hookToast(Toast toast) {
        // Only on API 24–25; every Toast passed in gets the replaced handler, and hooked records
        // that at least one was hooked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            replaceHandler(toast);
            hooked = true;
        }
    }

    public static void replaceHandler(Toast toast) {
        try {
            // Reaches Toast's private mTN object and then its mHandler field by name; if either
            // name is absent the exception is printed and the toast keeps its own handler.
            Field sField_TN = toast.getClass().getDeclaredField("mTN");
            if (sField_TN == null) {
                return;
            }
            sField_TN.setAccessible(true);
            Object sField_TN_Value = sField_TN.get(toast);
            if (sField_TN_Value == null) {
                return;
            }
            Field sField_TN_Handler = sField_TN_Value.getClass().getDeclaredField("mHandler");
            if (sField_TN_Handler == null) {
                return;
            }
            sField_TN_Handler.setAccessible(true);
            // The replacement wraps the same inner object, so show and hide requests still reach
            // its handleShow and handleHide methods.
            Handler mHandler = new ToastHandler(sField_TN_Value);
            sField_TN_Handler.set(sField_TN_Value, mHandler);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stands in for the toast's inner handler and calls the inner object's show and hide methods
     * by reflection, catching what they throw.
     */
    public static class ToastHandler extends Handler {
        public Object target;
        public Method showMethod;
        public Method hideMethod;

        public ToastHandler(Object target) {
            // Bound to the main looper, so messages sent to it run on the main thread.
            super(Looper.getMainLooper());
            this.target = target;
            try {
                // If a lookup fails the later ones are skipped, leaving that method and any after
                // it null and their messages ignored.
                showMethod = target.getClass().getDeclaredMethod("handleShow", IBinder.class);
                showMethod.setAccessible(true);
                hideMethod = target.getClass().getDeclaredMethod("handleHide");
                hideMethod.setAccessible(true);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 is handled as a show whose window token arrives in obj.
                case 0:
                    IBinder token = (IBinder) msg.obj;
                    if (showMethod != null) {
                        try {
                            // Exceptions thrown inside handleShow, such as a bad window token,
                            // arrive wrapped in InvocationTargetException and are printed, so the
                            // main thread keeps running.
                            showMethod.invoke(target, token);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 1 and 2 are both handled as a hide.
                case 1:
                    if (hideMethod != null) {
                        try {
                            hideMethod.invoke(target);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (hideMethod != null) {
                        try {
                            hideMethod.invoke(target);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
