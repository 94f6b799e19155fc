/*
 * Safe-parcelable base whose instance flag b is set by H0 and read by I0, starting as false. The
 * static E0 and F0 each take the shared lock c and then return fixed results.
 */
package com.google.android.gms.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

@KeepForSdk
public abstract class DowngradeableSafeParcel extends AbstractSafeParcelable implements ReflectedParcelable {
    public static final Object c = new Object();
    public boolean b = false;

    @KeepForSdk
    public static boolean E0(@NonNull String name) {
        boolean result;
        synchronized (c) {
            // result is true on every call; name is never read.
            result = true;
        }
        return result;
    }

    @KeepForSdk
    @Nullable
    public static Integer F0() {
        Object obj = c;
        synchronized (obj) {
        }
        // Returns null on every call, after entering and leaving the lock on c.
        return null;
    }

    @KeepForSdk
    public abstract boolean G0(int value);

    @KeepForSdk
    public void H0(boolean value) {
        this.b = value;
    }

    @KeepForSdk
    public boolean I0() {
        return this.b;
    }
}
