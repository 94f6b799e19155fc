// Stand-in for the utils SDK's foreground/background listener
// (com.dordeno.mobile.component.utils.lifecycle.OnAppStatusChangedListener; the SDK is not available here).
package com.dordeno.mobile.component.utils.lifecycle;

import android.app.Activity;

public interface OnAppStatusChangedListener {
    /** The app went to the foreground (true) or the background (false), with the activity that did it. */
    void onAppStatusChanged(Activity activity, boolean isForeground);
}
