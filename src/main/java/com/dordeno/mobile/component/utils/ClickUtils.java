/*
 * Enlarges a view's touch target by installing a TouchDelegate on its parent, with the enlarged
 * rectangle computed after layout.
 */
package com.dordeno.mobile.component.utils;

import android.graphics.Rect;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 扩大view点击区域工具类
 */
public class ClickUtils {

    public ClickUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 扩宽指定view的有效点击区域
     *
     * @param view   需要被扩撰热区的view,注意：view的父布局的边界为扩撰区域的边界
     * @param top    上方扩撰
     * @param left   左方扩展
     * @param right  右方扩展
     * @param bottom 下方扩撰
     */
    public static void expandClickArea(@NonNull final View view, final int top, final int left, final int right, final int bottom) {
        // The expanded bounds are in the parent's coordinates, so a view without a parent is
        // rejected with a log line.
        final View parent = (View) view.getParent();
        if (parent == null) {
            Log.e("ClickUtils", "expandClickArea must have parent view.");
            return;
        }
        // Posting defers the measurement until the parent has been laid out; run earlier,
        // getHitRect could still see an unmeasured view.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // Example: hit rect (100,100,200,150) with top 10, left 20, right 20, bottom 10
                // becomes (80,90,220,160).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds one TouchDelegate, so expanding a second child of the same parent
                // replaces the first expansion.
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * 扩宽指定view的有效点击区域
     *
     * @param view         需要被扩撰热区的view,注意：view的父布局的边界为扩撰区域的边界
     * @param expandRadius 扩展区域大小
     */
    public static void expandClickArea(@NonNull final View view, final int expandRadius) {
        expandClickArea(view, expandRadius, expandRadius, expandRadius, expandRadius);
    }
}
