/*
 * Shows or hides the soft keyboard through InputMethodManager, addressing the window either by an
 * Activity's decor view or by a given view's window token.
 */
package com.dordeno.mobile.component.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

/**
 * @Description: 键盘显示与隐藏工具类
 */
public class KeyboardUtils {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The decor view's token covers the whole window, so the keyboard hides whichever view
            // holds focus; flags 0 sets no restriction on hiding.
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(@NonNull View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // A view not attached to a window has no window token, so there is no window for the
            // call to act on.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param view Typically a EditText in your app on which the keyboard has to pop up.
     */
    public static void showKeyboard(@NonNull View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Focus is requested first because showSoftInput acts on the view that has input
            // focus; a view that cannot take focus gets no keyboard.
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        }
    }
}
