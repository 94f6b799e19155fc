/*
 * Binder proxy for IDeviceOrientationListener; j0_2.v returns it when the binder has no local
 * zzax.
 */
package com.google.android.gms.location;

import android.os.IBinder;

public final class i0_2 extends com.google.android.gms.internal.location.a_2 implements zzax {
    public i0_2(IBinder binder) {
        super(binder, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
