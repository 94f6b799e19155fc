/*
 * Rebuilds a LocationAvailability from a parcel by reading three ints, a long and a zzbo array by
 * field id until end, then passing them to the constructor.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class p0_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long longValue = 0;
        zzbo[] items = null;
        int end = SafeParcelReader.i0(parcel);
        // These defaults are not zero: an absent field 4 leaves 1000 and absent fields 1 and 2
        // leave 1, so an empty parcel yields (1000, 1, 1, 0, null).
        int thirdInt = 1000;
        int firstInt = 1;
        int secondInt = 1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                firstInt = SafeParcelReader.Z(parcel, header);
            } else if (fieldId == 2) {
                secondInt = SafeParcelReader.Z(parcel, header);
            } else if (fieldId == 3) {
                longValue = SafeParcelReader.c0(parcel, header);
            } else if (fieldId == 4) {
                thirdInt = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.h0(parcel, header);
            } else {
                items = SafeParcelReader.K(parcel, header, zzbo.CREATOR);
            }
        }
        SafeParcelReader.N(parcel, end);
        // Field 4 (thirdInt) goes first, ahead of fields 1 and 2, so here the argument order
        // differs from field order.
        return new LocationAvailability(thirdInt, firstInt, secondInt, longValue, items);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationAvailability[size];
    }
}
