/*
 * Hands one LocationSettingsResult to the stored result holder. V forwards the result with a, then
 * nulls the field so the holder is released after that single delivery.
 */
package com.google.android.gms.internal.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationSettingsResult;

public final class u_2 extends k_2 {
  public BaseImplementation.ResultHolder<LocationSettingsResult> j;

  public u_2(BaseImplementation.ResultHolder<LocationSettingsResult> resultHolder) {
    b8.l_2.b(resultHolder != null, "listener can't be null.");
    this.j = resultHolder;
  }

  @Override
  public final void V(LocationSettingsResult locationSettingsResult) throws RemoteException {
    this.j.a(locationSettingsResult);
    this.j = null;
  }
}
