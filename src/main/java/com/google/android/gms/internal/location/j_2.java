/*
 * Builds binder call parcels for the location manager interface named in the constructor. Each
 * method fills a parcel from o() with its arguments in a fixed order and hands it, with a
 * method-specific integer code, to x or v. The three methods with a result use v instead. They
 * read a Location or LocationAvailability from the returned parcel, then recycle it. The interface
 * name and the argument order in each parcel must match what the receiving side reads, or the call
 * is misread.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzbq;

public final class j_2 extends a_2 implements zzam {
    public j_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    /**
     * The request comes before the callback binder in the parcel, and code 74 goes with it to x.
     */
    @Override
    public final void r2(zzbq request, zzak geofenceResultCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, request);
        n0_2.d(obtainParcel, geofenceResultCallback);
        x(74, obtainParcel);
    }

    /**
     * Sends the package name under code 34 and reads a LocationAvailability back from the returned
     * parcel.
     */
    @Override
    public final LocationAvailability L1(String str) throws RemoteException {
        Parcel obtainParcel = o();
        obtainParcel.writeString(str);
        Parcel transactAndRead = v(34, obtainParcel);
        LocationAvailability locationAvailability = n0_2.b(transactAndRead, LocationAvailability.CREATOR);
        // The result is read before recycling, because a recycled parcel goes back to the pool and
        // its contents can be overwritten.
        transactAndRead.recycle();
        return locationAvailability;
    }

    /**
     * Parcel order is the long j, then the flag, then the PendingIntent, with code 5.
     */
    @Override
    public final void s2(long j, boolean z, PendingIntent pendingIntent) throws RemoteException {
        Parcel obtainParcel = o();
        obtainParcel.writeLong(j);
        // The flag is always sent as true.
        n0_2.a(obtainParcel, true);
        n0_2.c(obtainParcel, pendingIntent);
        x(5, obtainParcel);
    }

    @Override
    public final void X1(PendingIntent pendingIntent) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, pendingIntent);
        x(6, obtainParcel);
    }

    /**
     * The ids array comes first, then the callback, then the trailing string, with code 3.
     * Parcel.writeStringArray also accepts a null array.
     */
    @Override
    public final void z0(String[] strArr, zzak geofenceResultCallback, String str) throws RemoteException {
        Parcel obtainParcel = o();
        obtainParcel.writeStringArray(strArr);
        n0_2.d(obtainParcel, geofenceResultCallback);
        obtainParcel.writeString(str);
        x(3, obtainParcel);
    }

    /**
     * Has the same shape as L1, but uses code 80 and returns a Location.
     */
    @Override
    public final Location f0(String str) throws RemoteException {
        Parcel obtainParcel = o();
        obtainParcel.writeString(str);
        Parcel transactAndRead = v(80, obtainParcel);
        Location location = n0_2.b(transactAndRead, Location.CREATOR);
        transactAndRead.recycle();
        return location;
    }

    @Override
    public final void j0(zzl clientRequestWrapper) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, clientRequestWrapper);
        x(75, obtainParcel);
    }

    /**
     * The settings request comes first, then the settings callback binder, then a string slot,
     * with code 63.
     */
    @Override
    public final void C(LocationSettingsRequest locationSettingsRequest, zzao locationSettingsResultCallback2, String str) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, locationSettingsRequest);
        n0_2.d(obtainParcel, locationSettingsResultCallback2);
        // The string argument is not sent.
        obtainParcel.writeString(null);
        x(63, obtainParcel);
    }

    @Override
    public final void e0(PendingIntent pendingIntent, IStatusCallback iStatusCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, pendingIntent);
        n0_2.d(obtainParcel, iStatusCallback);
        x(69, obtainParcel);
    }

    @Override
    public final void M0(zzai resultCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.d(obtainParcel, resultCallback);
        x(67, obtainParcel);
    }

    /**
     * Every add and remove that r_2 sends reaches the service through this one call, as a zzbc
     * under code 59.
     */
    @Override
    public final void L(zzbc locationRequestUpdate) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, locationRequestUpdate);
        x(59, obtainParcel);
    }

    @Override
    public final void x0(Location location) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, location);
        x(13, obtainParcel);
    }

    /**
     * Sends an argument parcel with nothing added under code 7, and reads a Location from the
     * reply.
     */
    @Override
    public final Location r() throws RemoteException {
        Parcel transactAndRead = v(7, o());
        Location location = n0_2.b(transactAndRead, Location.CREATOR);
        transactAndRead.recycle();
        return location;
    }

    /**
     * The geofencing request comes first, then the PendingIntent, then the callback, with code 57.
     */
    @Override
    public final void Z2(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, zzak geofenceResultCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, geofencingRequest);
        n0_2.c(obtainParcel, pendingIntent);
        n0_2.d(obtainParcel, geofenceResultCallback);
        x(57, obtainParcel);
    }

    /**
     * Here the PendingIntent comes before the request, which is the reverse of O0. Each call keeps
     * its own order, so none can be reordered to match the others.
     */
    @Override
    public final void o3(PendingIntent pendingIntent, SleepSegmentRequest sleepSegmentRequest, IStatusCallback iStatusCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, pendingIntent);
        n0_2.c(obtainParcel, sleepSegmentRequest);
        n0_2.d(obtainParcel, iStatusCallback);
        x(79, obtainParcel);
    }

    @Override
    public final void J(PendingIntent pendingIntent, IStatusCallback iStatusCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, pendingIntent);
        n0_2.d(obtainParcel, iStatusCallback);
        x(73, obtainParcel);
    }

    @Override
    public final void O0(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent, IStatusCallback iStatusCallback) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, activityTransitionRequest);
        n0_2.c(obtainParcel, pendingIntent);
        n0_2.d(obtainParcel, iStatusCallback);
        x(72, obtainParcel);
    }

    /**
     * Sends a single boolean under code 12. r_2.k records the same value locally only after this
     * returns.
     */
    @Override
    public final void v3(boolean z) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.a(obtainParcel, z);
        x(12, obtainParcel);
    }

    /**
     * Uses the same three-part layout as z0, but with a PendingIntent in place of the ids array,
     * and code 2.
     */
    @Override
    public final void n3(PendingIntent pendingIntent, zzak geofenceResultCallback, String str) throws RemoteException {
        Parcel obtainParcel = o();
        n0_2.c(obtainParcel, pendingIntent);
        n0_2.d(obtainParcel, geofenceResultCallback);
        obtainParcel.writeString(str);
        x(2, obtainParcel);
    }
}
