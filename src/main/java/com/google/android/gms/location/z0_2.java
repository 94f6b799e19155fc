/*
 * Parcelable creator for zzbq: field 1 is a string list read with I(), field 2 a PendingIntent
 * parsed with its CREATOR, and field 3 a string. Other numbers go to h0.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class z0_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // When absent, the string defaults to "" while the list and PendingIntent default to null.
    String text = "";
    ArrayList<String> strings = null;
    PendingIntent pendingIntent = null;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        strings = SafeParcelReader.I(paramParcel, header);
        break;
      case 2:
        pendingIntent = SafeParcelReader.C(paramParcel, header, PendingIntent.CREATOR);
        break;
      case 3:
        text = SafeParcelReader.G(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    // Constructor order follows field numbers 1, 2, 3.
    return new zzbq(strings, pendingIntent, text);
  }

  public final Object[] newArray(int paramInt)
  {
    return new zzbq[paramInt];
  }
}
