/*
 * Declares the methods that a_2 in this package forwards to once it holds a delegate. a_2 calls a,
 * d, e, i, j and onLowMemory directly, each only when the delegate exists, and never calls b, c,
 * f, g or h directly. h must return a non-null View.
 */
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface LifecycleDelegate {
    @KeepForSdk
    public void a();

    @KeepForSdk
    public void b();

    @KeepForSdk
    public void c();

    @KeepForSdk
    public void d();

    @KeepForSdk
    public void e();

    @KeepForSdk
    public void f(@Nullable Bundle bundle);

    @KeepForSdk
    public void g(@NonNull Activity activity, @NonNull Bundle options, @Nullable Bundle savedState);

    @NonNull
    @KeepForSdk
    public View h(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle);

    @KeepForSdk
    public void i();

    @KeepForSdk
    public void j(@NonNull Bundle bundle);

    @KeepForSdk
    public void onLowMemory();
}
