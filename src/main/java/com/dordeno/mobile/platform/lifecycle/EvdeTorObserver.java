package com.dordeno.mobile.platform.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Turns the process lifecycle's start and stop into foreground and background calls.
 */
public abstract class EvdeTorObserver implements DefaultLifecycleObserver {

    public abstract void onAppForeground();

    public abstract void onAppBackground();

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        onAppForeground();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        onAppBackground();
    }
}
