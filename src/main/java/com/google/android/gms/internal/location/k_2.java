/*
 * Handles incoming binder transactions for settings callbacks. Code 1 carries a
 * LocationSettingsResult, which is read from the data parcel and handed to V.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsResult;

public abstract class k_2 extends w_2 implements zzao {
    public k_2() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override
    public final boolean o(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only transaction code 1 is handled.
        if (i != 1) {
            return false;
        }
        LocationSettingsResult locationSettingsResult = n0_2.b(parcel, LocationSettingsResult.CREATOR);
        this.V(locationSettingsResult);
        // Returning true reports that this code was handled.
        return true;
    }
}
