/*
 * Rebuilds a LocationRequest from a parcel with up to nine fields: ints at 1 and 6, longs at 2, 3,
 * 5 and 8, booleans at 4 and 9, and a float at 7. Each is read in a switch by field id until end,
 * and other ids go to h0.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class q0_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        // Absent fields keep these defaults: 102 for field 1, Integer.MAX_VALUE for field 6,
        // 3600000 and 600000 for fields 2 and 3, and Long.MAX_VALUE for field 5. The float, the
        // fourth long and both flags start at zero or false.
        int firstInt = 102;
        int secondInt = Integer.MAX_VALUE;
        long firstLong = 3600000;
        long secondLong = 600000;
        boolean firstFlag = false;
        long thirdLong = Long.MAX_VALUE;
        float floatValue = 0.0f;
        long fourthLong = 0;
        boolean secondFlag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            switch (SafeParcelReader.O(header)) {
                case 1:
                    firstInt = SafeParcelReader.Z(parcel, header);
                    break;
                case 2:
                    firstLong = SafeParcelReader.c0(parcel, header);
                    break;
                case 3:
                    secondLong = SafeParcelReader.c0(parcel, header);
                    break;
                case 4:
                    firstFlag = SafeParcelReader.P(parcel, header);
                    break;
                case 5:
                    thirdLong = SafeParcelReader.c0(parcel, header);
                    break;
                case 6:
                    secondInt = SafeParcelReader.Z(parcel, header);
                    break;
                case 7:
                    floatValue = SafeParcelReader.V(parcel, header);
                    break;
                case 8:
                    fourthLong = SafeParcelReader.c0(parcel, header);
                    break;
                case 9:
                    secondFlag = SafeParcelReader.P(parcel, header);
                    break;
                default:
                    SafeParcelReader.h0(parcel, header);
                    break;
            }
        }
        SafeParcelReader.N(parcel, end);
        // Arguments follow field ids 1 to 9; for example, an empty parcel yields (102, 3600000,
        // 600000, false, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0f, 0, false).
        return new LocationRequest(firstInt, firstLong, secondLong, firstFlag, thirdLong, secondInt, floatValue, fourthLong, secondFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequest[size];
    }
}
