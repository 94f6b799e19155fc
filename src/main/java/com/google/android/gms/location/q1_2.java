/*
 * Rebuilds an ActivityTransitionEvent from ints at fields 1 and 2 and a long at field 3, read by
 * id until end.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class q1_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        long longValue = 0;
        int secondInt = 0;
        int firstInt = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                firstInt = SafeParcelReader.Z(parcel, header);
            } else if (fieldId == 2) {
                secondInt = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.h0(parcel, header);
            } else {
                longValue = SafeParcelReader.c0(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, end);
        // Arguments follow field order; with all three absent the result is (0, 0, 0), and a
        // parcel with only field 3 = 500 gives (0, 0, 500).
        return new ActivityTransitionEvent(firstInt, secondInt, longValue);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the given size; a negative size throws
        // NegativeArraySizeException.
        return new ActivityTransitionEvent[size];
    }
}
