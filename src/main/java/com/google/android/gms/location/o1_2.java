/*
 * Rebuilds an ActivityRecognitionResult from a parcel. createFromParcel reads a DetectedActivity
 * list, two longs, an int and a Bundle at fields 1 to 5 until the position reaches end, then hands
 * them to the constructor.
 */
package com.google.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class o1_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields keep these defaults: null for the list and the bundle, and zero for both
        // longs and the int.
        int end = SafeParcelReader.i0(parcel);
        long firstLong = 0;
        ArrayList activities = null;
        int intValue = 0;
        Bundle bundle = null;
        long secondLong = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                activities = SafeParcelReader.L(parcel, header, DetectedActivity.CREATOR);
            } else if (fieldId == 2) {
                firstLong = SafeParcelReader.c0(parcel, header);
            } else if (fieldId == 3) {
                secondLong = SafeParcelReader.c0(parcel, header);
            } else if (fieldId == 4) {
                intValue = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 5) {
                // Ids 1 to 5 each overwrite one local, so a repeated id keeps the last value read.
                SafeParcelReader.h0(parcel, header);
            } else {
                bundle = SafeParcelReader.g(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, end);
        // Arguments follow field ids 1 to 5; a parcel with only field 3 = 9 yields (null, 0, 9, 0,
        // null).
        return new ActivityRecognitionResult(activities, firstLong, secondLong, intValue, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityRecognitionResult[size];
    }
}
