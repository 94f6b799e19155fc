/*
 * Parcelable creator for DetectedActivity. It reads int fields 1 and 2 with Z() and passes them to
 * the constructor in that order; other field numbers go to h0.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class v1_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Both ints default to 0 when their field is absent, so an empty parcel yields
    // DetectedActivity(0, 0).
    int fieldOne = 0;
    int fieldTwo = 0;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        fieldOne = SafeParcelReader.Z(paramParcel, header);
        break;
      case 2:
        fieldTwo = SafeParcelReader.Z(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    return new DetectedActivity(fieldOne, fieldTwo);
  }

  public final Object[] newArray(int paramInt)
  {
    return new DetectedActivity[paramInt];
  }
}
