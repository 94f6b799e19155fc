/*
 * Result that carries one Status and can be parceled. getStatus returns the status, writeToParcel
 * writes it as field 1, and b_2 serves as CREATOR. Constant c wraps Status.m so callers can share
 * one instance.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "FusedLocationProviderResultCreator")
@SafeParcelable.Reserved(1000)
public final class zzaa extends AbstractSafeParcelable implements Result {
  public static final zzaa c = new zzaa(Status.m);

  @SafeParcelable.Field(getter = "getStatus", id = 1)
  public final Status b;

  @SafeParcelable.Constructor
  public zzaa(@SafeParcelable.Param(id = 1) Status status) {
    this.b = status;
  }

  public static final Parcelable.Creator<zzaa> CREATOR = new b_2();

  @Override
  public final Status getStatus() {
    return b;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    // a returns a value that b takes at the end, so the field write must stay between the two
    // calls.
    int headerStart = c8.a_2.a(parcel);
    c8.a_2.S(parcel, 1, getStatus(), i, false);
    c8.a_2.b(parcel, headerStart);
  }
}
