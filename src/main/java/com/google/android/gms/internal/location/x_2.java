/*
 * Rebuilds a zzba from a Parcel. Values start from defaults, and the header loop fills them by
 * field id. The zzba constructor receives them in id order, 1 and then 5 through 14, even though
 * the local names (z4 before z, str2 between z6 and z) do not follow that order.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class x_2 implements Parcelable.Creator<zzba> {
  @Override
  public final zzba createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.i0(parcel);
    // With no id 5 field the list stays zzba.w, and the three strings stay null.
    List<ClientIdentity> list = zzba.w;
    String str = null;
    boolean z = false;
    boolean z2 = false;
    String str2 = null;
    LocationRequest locationRequest = null;
    boolean z4 = false;
    boolean z5 = false;
    boolean z6 = false;
    String str3 = null;
    // Id 14 defaults to Long.MAX_VALUE rather than 0, so a parcel lacking it yields that maximum;
    // every boolean defaults to false.
    long j = Long.MAX_VALUE;
    while (parcel.dataPosition() < validate) {
      int header = SafeParcelReader.X(parcel);
      switch (SafeParcelReader.O(header)) {
        case 1:
          locationRequest = SafeParcelReader.C(parcel, header, LocationRequest.CREATOR);
          break;
        case 5:
          list = SafeParcelReader.L(parcel, header, ClientIdentity.CREATOR);
          break;
        case 6:
          str = SafeParcelReader.G(parcel, header);
          break;
        case 7:
          z4 = SafeParcelReader.P(parcel, header);
          break;
        case 8:
          z5 = SafeParcelReader.P(parcel, header);
          break;
        case 9:
          z6 = SafeParcelReader.P(parcel, header);
          break;
        case 10:
          str2 = SafeParcelReader.G(parcel, header);
          break;
        case 11:
          z = SafeParcelReader.P(parcel, header);
          break;
        case 12:
          z2 = SafeParcelReader.P(parcel, header);
          break;
        case 13:
          str3 = SafeParcelReader.G(parcel, header);
          break;
        case 14:
          j = SafeParcelReader.c0(parcel, header);
          break;
        // Ids 2, 3 and 4 have no case here and go to h0 like any other unlisted id.
        default:
          SafeParcelReader.h0(parcel, header);
          break;
      }
    }
    SafeParcelReader.N(parcel, validate);
    return new zzba(locationRequest, list, str, z4, z5, z6, str2, z, z2, str3, j);
  }

  @Override
  public final zzba[] newArray(int size) {
    return new zzba[size];
  }
}
