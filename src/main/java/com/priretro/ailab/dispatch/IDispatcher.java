/*
 * Declares one method that takes a FragmentActivity and returns a boolean.
 */
package com.priretro.ailab.dispatch;

import androidx.fragment.app.FragmentActivity;

public interface IDispatcher {
    boolean dispatch(FragmentActivity activity);
}
