/*
 * Parcelable creator for zzbj. It reads string fields 1, 2 and 5 and hands them to the constructor
 * in the order 5, 1, 2.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class u0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // All three strings start as "" instead of null, so fields absent from the parcel arrive as
    // empty strings.
    String fieldFive = "";
    String fieldOne = "";
    String fieldTwo = "";
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        fieldOne = SafeParcelReader.G(paramParcel, header);
        break;
      case 2:
        fieldTwo = SafeParcelReader.G(paramParcel, header);
        break;
      case 5:
        fieldFive = SafeParcelReader.G(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    // The constructor takes field 5 first; for example, fields 1=a, 2=b, 5=c produce zzbj(c, a,
    // b).
    return new zzbj(fieldFive, fieldOne, fieldTwo);
  }

  public final java.lang.Object[] newArray(int paramInt)
  {
    return new zzbj[paramInt];
  }
}
