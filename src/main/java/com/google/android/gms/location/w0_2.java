/*
 * Parcelable creator for LocationSettingsResult. Until the end offset, field 1 is parsed as a
 * Status and field 2 as LocationSettingsStates, each through its own CREATOR; other field numbers
 * go to h0.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class w0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Both start as null, so a missing status or states field reaches the constructor as null.
    Status status = null;
    LocationSettingsStates states = null;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        status = SafeParcelReader.C(paramParcel, header, Status.CREATOR);
        break;
      case 2:
        states = SafeParcelReader.C(paramParcel, header, LocationSettingsStates.CREATOR);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    return new LocationSettingsResult(status, states);
  }

  public final Object[] newArray(int paramInt)
  {
    return new LocationSettingsResult[paramInt];
  }
}
