/*
 * Rebuilds a zzl from a Parcel with the same header loop as u0_2. Id 1 sets an int that defaults
 * to 1, id 2 a zzj read through zzj.CREATOR, and ids 3 and 4 two binders; other ids go to h0.
 */
package com.google.android.gms.internal.location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class v0_2 implements Parcelable.Creator<zzl> {
  @Override
  public final zzl createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.i0(parcel);
    IBinder binder = null;
    zzj clientRequestInfo = null;
    IBinder binder2 = null;
    int i = 1;
    while (parcel.dataPosition() < validate) {
      int header = SafeParcelReader.X(parcel);
      int fieldId = SafeParcelReader.O(header);
      if (fieldId == 1) {
        i = SafeParcelReader.Z(parcel, header);
      } else if (fieldId == 2) {
        clientRequestInfo = SafeParcelReader.C(parcel, header, zzj.CREATOR);
      } else if (fieldId == 3) {
        binder = SafeParcelReader.Y(parcel, header);
      } else if (fieldId != 4) {
        SafeParcelReader.h0(parcel, header);
      } else {
        binder2 = SafeParcelReader.Y(parcel, header);
      }
    }
    SafeParcelReader.N(parcel, validate);
    // Argument order follows the ids, so the id 3 binder goes third and the id 4 binder fourth.
    return new zzl(i, clientRequestInfo, binder, binder2);
  }

  @Override
  public final zzl[] newArray(int size) {
    return new zzl[size];
  }
}
