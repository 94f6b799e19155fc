/*
 * Rebuilds a zzj from a Parcel. createFromParcel seeds each value with zzj's static defaults and
 * loops while the parcel position is below the bound i0 returned, picking a field by the id that O
 * derives from each header. It then hands request, list and string to the zzj constructor in that
 * order. newArray gives the typed array the Parcelable contract asks for.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzs;

import java.util.List;

public final class u0_2 implements Parcelable.Creator<zzj> {
  @Override
  public final zzj createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.i0(parcel);
    List<ClientIdentity> list = zzj.f;
    String str = null;
    zzs request = zzj.j;
    while (parcel.dataPosition() < validate) {
      int header = SafeParcelReader.X(parcel);
      int fieldId = SafeParcelReader.O(header);
      if (fieldId == 1) {
        request = SafeParcelReader.C(parcel, header, zzs.CREATOR);
      } else if (fieldId == 2) {
        list = SafeParcelReader.L(parcel, header, ClientIdentity.CREATOR);
      } else if (fieldId != 3) {
        SafeParcelReader.h0(parcel, header);
      } else {
        str = SafeParcelReader.G(parcel, header);
      }
    }
    SafeParcelReader.N(parcel, validate);
    return new zzj(request, list, str);
  }

  @Override
  public final zzj[] newArray(int size) {
    return new zzj[size];
  }
}
