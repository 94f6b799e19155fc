/*
 * Parcelable creator for zzbo. It reads int fields 1 and 2 and long fields 3 and 4 and passes them
 * to the constructor in field order.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class y0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Absent fields keep these defaults, both ints 1 and both longs -1, so an empty parcel gives
    // zzbo(1, 1, -1, -1).
    long longThree = -1L;
    long longFour = -1L;
    int intOne = 1;
    int intTwo = 1;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        intOne = SafeParcelReader.Z(paramParcel, header);
        break;
      case 2:
        intTwo = SafeParcelReader.Z(paramParcel, header);
        break;
      case 3:
        longThree = SafeParcelReader.c0(paramParcel, header);
        break;
      case 4:
        longFour = SafeParcelReader.c0(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    return new zzbo(intOne, intTwo, longThree, longFour);
  }

  public final Object[] newArray(int paramInt)
  {
    return new zzbo[paramInt];
  }
}
