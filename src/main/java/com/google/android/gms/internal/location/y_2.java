/*
 * Rebuilds a zzbc from a Parcel. Each header's id picks one of six fields: an int, a zzba read
 * through zzba.CREATOR, a PendingIntent and three binders. Any other id goes to h0, and the values
 * reach the zzbc constructor in id order.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class y_2 implements Parcelable.Creator<zzbc> {
  @Override
  public final zzbc createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.i0(parcel);
    zzba locationRequestInternal = null;
    IBinder binder = null;
    PendingIntent pendingIntent = null;
    IBinder binder2 = null;
    IBinder binder3 = null;
    // Id 1 defaults to 1; the zzba, the PendingIntent and all three binders stay null when their
    // ids are absent.
    int i = 1;
    while (parcel.dataPosition() < validate) {
      int header = SafeParcelReader.X(parcel);
      switch (SafeParcelReader.O(header)) {
        case 1:
          i = SafeParcelReader.Z(parcel, header);
          break;
        case 2:
          locationRequestInternal = SafeParcelReader.C(parcel, header, zzba.CREATOR);
          break;
        case 3:
          binder = SafeParcelReader.Y(parcel, header);
          break;
        case 4:
          pendingIntent = SafeParcelReader.C(parcel, header, PendingIntent.CREATOR);
          break;
        case 5:
          binder2 = SafeParcelReader.Y(parcel, header);
          break;
        case 6:
          binder3 = SafeParcelReader.Y(parcel, header);
          break;
        default:
          SafeParcelReader.h0(parcel, header);
          break;
      }
    }
    // N runs after the loop with the same bound the loop compared against, before any object is
    // built.
    SafeParcelReader.N(parcel, validate);
    return new zzbc(i, locationRequestInternal, binder, pendingIntent, binder2, binder3);
  }

  @Override
  public final zzbc[] newArray(int size) {
    return new zzbc[size];
  }
}
