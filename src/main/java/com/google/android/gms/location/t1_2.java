/*
 * Parcelable creator for ActivityTransitionResult. Until the data position reaches the end offset,
 * field 1 becomes an ActivityTransitionEvent list and field 2 a Bundle read by g(); other field
 * numbers go to h0.
 */
package com.google.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class t1_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // Both default to null, so a parcel missing either field passes null for it to the
    // constructor.
    ArrayList events = null;
    Bundle extras = null;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        events = SafeParcelReader.L(paramParcel, header, ActivityTransitionEvent.CREATOR);
        break;
      case 2:
        extras = SafeParcelReader.g(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    return new ActivityTransitionResult(events, extras);
  }

  public final Object[] newArray(int paramInt)
  {
    return new ActivityTransitionResult[paramInt];
  }
}
