/*
 * Binder interface to a remote location service, and every call may throw RemoteException. Z2, z0,
 * n3 and r2 report through a zzak callback, C through zzao and M0 through zzai, while J, e0, O0
 * and o3 take an IStatusCallback. f0, r and L1 return a Location or LocationAvailability directly.
 * X1 and s2 take a PendingIntent with no callback, and j0, L, x0 and v3 take one argument each.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzbq;

public interface zzam extends IInterface {
  void Z2(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, zzak geofenceResultCallback) throws RemoteException;

  void C(LocationSettingsRequest locationSettingsRequest, zzao locationSettingsResultCallback, String str) throws RemoteException;

  void M0(zzai resultCallback) throws RemoteException;

  /**
   * The annotation lets str be null.
   */
  Location f0(@Nullable String str) throws RemoteException;

  @Deprecated
  Location r() throws RemoteException;

  LocationAvailability L1(String str) throws RemoteException;

  void J(PendingIntent pendingIntent, IStatusCallback iStatusCallback) throws RemoteException;

  void e0(PendingIntent pendingIntent, IStatusCallback iStatusCallback) throws RemoteException;

  void z0(String[] strArr, zzak geofenceResultCallback, String str) throws RemoteException;

  void X1(PendingIntent pendingIntent) throws RemoteException;

  void O0(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent, IStatusCallback iStatusCallback) throws RemoteException;

  void s2(long j, boolean z, PendingIntent pendingIntent) throws RemoteException;

  void n3(PendingIntent pendingIntent, zzak geofenceResultCallback, String str) throws RemoteException;

  /**
   * The sleep segment request may be null, while the PendingIntent and callback carry no such
   * annotation.
   */
  void o3(PendingIntent pendingIntent, @Nullable SleepSegmentRequest sleepSegmentRequest, IStatusCallback iStatusCallback) throws RemoteException;

  /**
   * zzl and zzbc are the types v0_2 and y_2 rebuild from parcels.
   */
  void j0(zzl clientRequestWrapper) throws RemoteException;

  void L(zzbc locationRequestUpdate) throws RemoteException;

  void r2(zzbq request, zzak geofenceResultCallback) throws RemoteException;

  void x0(Location location) throws RemoteException;

  void v3(boolean z) throws RemoteException;
}
