/*
 * Parcelable creator for LocationSettingsRequest: field 1 is a LocationRequest list, fields 2 and
 * 3 are booleans, and field 5 is a nested zzbj parsed with zzbj.CREATOR. Other field numbers,
 * including 4, go to h0.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class v0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    ArrayList requests = null;
    zzbj info = null;
    // When their fields are absent, the flags default to false and the list and zzbj to null.
    boolean flagTwo = false;
    boolean flagThree = false;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        requests = SafeParcelReader.L(paramParcel, header, LocationRequest.CREATOR);
        break;
      case 2:
        flagTwo = SafeParcelReader.P(paramParcel, header);
        break;
      case 3:
        flagThree = SafeParcelReader.P(paramParcel, header);
        break;
      case 5:
        info = SafeParcelReader.C(paramParcel, header, zzbj.CREATOR);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    // Constructor order follows field numbers 1, 2, 3, 5, not the order of the local declarations.
    return new LocationSettingsRequest(requests, flagTwo, flagThree, info);
  }

  public final Object[] newArray(int paramInt)
  {
    return new LocationSettingsRequest[paramInt];
  }
}
