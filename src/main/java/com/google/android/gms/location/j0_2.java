/*
 * Stub base for the IDeviceOrientationListener binder interface, whose v converts a raw binder
 * into a zzax.
 */
package com.google.android.gms.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class j0_2 extends com.google.android.gms.internal.location.w_2 implements zzax {
    protected j0_2() {
        super("com.google.android.gms.location.IDeviceOrientationListener");
    }

    /**
     * This prefers the in-process object from queryLocalInterface, so callers in the same process
     * skip the proxy; otherwise it wraps the binder in i0_2. A null binder throws
     * NullPointerException.
     */
    public static zzax v(IBinder binder) {
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        if (localInterface instanceof zzax) {
            return (zzax) localInterface;
        }
        return new i0_2(binder);
    }

    @Override
    public final boolean o(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
