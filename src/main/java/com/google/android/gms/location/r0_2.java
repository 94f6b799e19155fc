/*
 * Parcelable creator that rebuilds a LocationResult. It walks the parcel up to the end offset from
 * i0, keeps field 1 as a Location list and passes every other field header to h0.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class r0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Starts from LocationResult.c, so a parcel with no field 1 still builds a result on that list
    // rather than on null.
    List locations = LocationResult.c;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      if (SafeParcelReader.O(header) == 1)
        locations = SafeParcelReader.L(paramParcel, header, Location.CREATOR);
      else
        SafeParcelReader.h0(paramParcel, header);
    }
    SafeParcelReader.N(paramParcel, end);
    return new LocationResult(locations);
  }

  public final Object[] newArray(int paramInt)
  {
    return new LocationResult[paramInt];
  }
}
