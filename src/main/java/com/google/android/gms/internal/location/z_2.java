/*
 * Rebuilds a zzbe from a Parcel. The header loop reads a string, a long, a short, two doubles, a
 * float and three ints by ids 1 to 9, and unknown ids go to h0.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class z_2 implements Parcelable.Creator<zzbe> {
  @Override
  public final zzbe createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.i0(parcel);
    String str = null;
    int i = 0;
    short s = 0;
    double d = 0.0d;
    double d2 = 0.0d;
    float f = 0.0f;
    long j = 0;
    int i2 = 0;
    // Id 9 alone defaults to -1; every other number starts at zero and the string at null.
    int i3 = -1;
    while (parcel.dataPosition() < validate) {
      int header = SafeParcelReader.X(parcel);
      switch (SafeParcelReader.O(header)) {
        case 1:
          str = SafeParcelReader.G(parcel, header);
          break;
        case 2:
          j = SafeParcelReader.c0(parcel, header);
          break;
        case 3:
          s = SafeParcelReader.f0(parcel, header);
          break;
        case 4:
          d = SafeParcelReader.T(parcel, header);
          break;
        case 5:
          d2 = SafeParcelReader.T(parcel, header);
          break;
        case 6:
          f = SafeParcelReader.V(parcel, header);
          break;
        case 7:
          i = SafeParcelReader.Z(parcel, header);
          break;
        case 8:
          i2 = SafeParcelReader.Z(parcel, header);
          break;
        case 9:
          i3 = SafeParcelReader.Z(parcel, header);
          break;
        default:
          SafeParcelReader.h0(parcel, header);
          break;
      }
    }
    SafeParcelReader.N(parcel, validate);
    // Argument order differs from id order: the id 7 int goes second and the id 2 long seventh, so
    // ids 1, 7, 3, 4, 5, 6, 2, 8, 9 map to positions one to nine.
    return new zzbe(str, i, s, d, d2, f, j, i2, i3);
  }

  @Override
  public final zzbe[] newArray(int size) {
    return new zzbe[size];
  }
}
