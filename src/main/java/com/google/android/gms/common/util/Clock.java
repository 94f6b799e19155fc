/*
 * Declares four long-returning methods, one named nanoTime, kept for SDK use; implementations
 * supply every value.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.ShowFirstParty;

@KeepForSdk
@ShowFirstParty
public interface Clock {
    @KeepForSdk
    public long a();

    @KeepForSdk
    public long b();

    @KeepForSdk
    public long c();

    @KeepForSdk
    public long nanoTime();
}
