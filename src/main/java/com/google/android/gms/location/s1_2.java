/*
 * Parcelable creator that rebuilds an ActivityTransitionRequest from safe-parcel fields: field 1
 * is an ActivityTransition list, 2 and 4 are strings and 3 is a ClientIdentity list. Fields are
 * read in whatever order they appear until the end offset, and numbers other than 1 to 4 go to h0.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class s1_2
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int end = SafeParcelReader.i0(paramParcel);
    // All four values default to null, so a field missing from the parcel reaches the constructor
    // as null.
    ArrayList transitions = null;
    String fieldTwo = null;
    ArrayList clientIdentities = null;
    String fieldFour = null;
    while (paramParcel.dataPosition() < end)
    {
      int header = SafeParcelReader.X(paramParcel);
      switch (SafeParcelReader.O(header))
      {
      case 1:
        transitions = SafeParcelReader.L(paramParcel, header, ActivityTransition.CREATOR);
        break;
      case 2:
        fieldTwo = SafeParcelReader.G(paramParcel, header);
        break;
      case 3:
        clientIdentities = SafeParcelReader.L(paramParcel, header, ClientIdentity.CREATOR);
        break;
      case 4:
        fieldFour = SafeParcelReader.G(paramParcel, header);
        break;
      default:
        SafeParcelReader.h0(paramParcel, header);
      }
    }
    SafeParcelReader.N(paramParcel, end);
    // Arguments follow field numbers 1, 2, 3, 4: list, string, list, string.
    return new ActivityTransitionRequest(transitions, fieldTwo, clientIdentities, fieldFour);
  }

  public final Object[] newArray(int paramInt)
  {
    return new ActivityTransitionRequest[paramInt];
  }
}
