/*
 * Parcelable creator for LocationSettingsStates. It reads six boolean fields numbered 1 to 6 and
 * passes them to the constructor in that same order.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class x0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Every flag defaults to false, so a field absent from the parcel reads as false and an empty
    // parcel yields six false values.
    boolean flag1 = false;
    boolean flag2 = false;
    boolean flag3 = false;
    boolean flag4 = false;
    boolean flag5 = false;
    boolean flag6 = false;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      // Fields may arrive in any order, and a repeated number overwrites the earlier value;
      // numbers outside 1 to 6 go to h0.
      switch (SafeParcelReader.O(header))
      {
      case 1:
        flag1 = SafeParcelReader.P(paramParcel, header);
        break;
      case 2:
        flag2 = SafeParcelReader.P(paramParcel, header);
        break;
      case 3:
        flag3 = SafeParcelReader.P(paramParcel, header);
        break;
      case 4:
        flag4 = SafeParcelReader.P(paramParcel, header);
        break;
      case 5:
        flag5 = SafeParcelReader.P(paramParcel, header);
        break;
      case 6:
        flag6 = SafeParcelReader.P(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    return new LocationSettingsStates(flag1, flag2, flag3, flag4, flag5, flag6);
  }

  public final java.lang.Object[] newArray(int paramInt)
  {
    return new LocationSettingsStates[paramInt];
  }
}
