/*
 * Rebuilds a GeofencingRequest from a parcel. createFromParcel reads a zzbe list, an int and two
 * strings by field id until the parcel position reaches end, then passes them to the constructor.
 * newArray supplies typed arrays for the Parcelable.Creator contract.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzbe;

import java.util.ArrayList;

public final class h0_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // An absent field 3 leaves the first string empty rather than null, while an absent field
        // 4 leaves the second string null.
        String firstString = "";
        int end = SafeParcelReader.i0(parcel);
        int intValue = 0;
        ArrayList list = null;
        String secondString = null;
        // Fields are read by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                list = SafeParcelReader.L(parcel, header, zzbe.CREATOR);
            } else if (fieldId == 2) {
                intValue = SafeParcelReader.Z(parcel, header);
            } else if (fieldId == 3) {
                firstString = SafeParcelReader.G(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.h0(parcel, header);
            } else {
                secondString = SafeParcelReader.G(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, end);
        // Arguments follow field ids 1 to 4, so a parcel with only field 2 = 7 yields (null, 7,
        // "", null).
        return new GeofencingRequest(list, intValue, firstString, secondString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GeofencingRequest[size];
    }
}
