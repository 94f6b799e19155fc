/*
 * Parcelable creator for zzs. It reads a boolean (field 1), a long (2), a float (3), a long (4)
 * and an int (5) and passes them to the constructor in field order.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class w1_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Defaults for absent fields are mostly not zero: the flag is true, field 2 is 50, field 4 is
    // Long.MAX_VALUE and field 5 is Integer.MAX_VALUE, and only the float starts at 0. An empty
    // parcel therefore gives zzs(true, 50, 0.0, Long.MAX_VALUE, Integer.MAX_VALUE).
    long longTwo = 50L;
    long longFour = Long.MAX_VALUE;
    boolean flagOne = true;
    float floatThree = 0.0F;
    int intFive = Integer.MAX_VALUE;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        flagOne = SafeParcelReader.P(paramParcel, header);
        break;
      case 2:
        longTwo = SafeParcelReader.c0(paramParcel, header);
        break;
      case 3:
        floatThree = SafeParcelReader.V(paramParcel, header);
        break;
      case 4:
        longFour = SafeParcelReader.c0(paramParcel, header);
        break;
      case 5:
        intFive = SafeParcelReader.Z(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    return new zzs(flagOne, longTwo, floatThree, longFour, intFive);
  }

  public final Object[] newArray(int paramInt)
  {
    return new zzs[paramInt];
  }
}
