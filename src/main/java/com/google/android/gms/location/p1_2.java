/*
 * Rebuilds an ActivityTransition from the int fields 1 and 2, read until the parcel position
 * reaches end.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class p1_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        int secondInt = 0;
        int firstInt = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                firstInt = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.h0(parcel, header);
            } else {
                secondInt = SafeParcelReader.Z(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, end);
        // Both values default to 0, so a parcel carrying only field 2 = 1 yields
        // ActivityTransition(0, 1); a repeated field keeps its last value.
        return new ActivityTransition(firstInt, secondInt);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityTransition[size];
    }
}
