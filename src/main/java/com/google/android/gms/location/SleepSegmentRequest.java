/*
 * Describes a sleep segment request as an optional list of preferred sleep windows plus an int
 * data type. It provides value equality and SafeParcelable serialization under field ids 1 and 2.
 * The public constants e, f and j hold 0, 1 and 2; E0 and the field's declared default both use 0.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

@SafeParcelable.Class(creator = "SleepSegmentRequestCreator")
@SafeParcelable.Reserved({1000})
public class SleepSegmentRequest extends AbstractSafeParcelable {
    public static final int e = 0;
    public static final int f = 1;
    public static final int j = 2;
    @NonNull
    public static final Parcelable.Creator<SleepSegmentRequest> CREATOR = new SleepSegmentRequestCreator();
    @Nullable
    @SafeParcelable.Field(getter = "getUserPreferredSleepWindow", id = 1)
    public final List<zzbx> b;
    @SafeParcelable.Field(defaultValue = "0", getter = "getRequestedDataType", id = 2)
    public final int c;

    // Leaves the sleep window list null. Equality and hashing handle null, but a request built
    // here is not equal to one built with an empty list.
    public SleepSegmentRequest(int requestedDataType) {
        this(null, requestedDataType);
    }

    @ShowFirstParty
    @SafeParcelable.Constructor
    public SleepSegmentRequest(@Nullable @SafeParcelable.Param(id = 1) List<zzbx> list, @SafeParcelable.Param(id = 2) int requestedDataType) {
        this.b = list;
        this.c = requestedDataType;
    }

    // Request with the default data type and no preferred sleep window.
    @NonNull
    public static SleepSegmentRequest E0() {
        return new SleepSegmentRequest(0);
    }

    public int getRequestedDataType() {
        return this.c;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SleepSegmentRequest)) {
            return false;
        }
        SleepSegmentRequest sleepSegmentRequest = (SleepSegmentRequest) obj;
        return Objects.equal(this.b, sleepSegmentRequest.b) && this.c == sleepSegmentRequest.c;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal requests hash alike;
        // Objects.hashCode accepts a null list.
        List<zzbx> list = this.b;
        return Objects.hashCode(list, this.c);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // Fails fast with NullPointerException on a null parcel, before any header bytes are
        // written.
        Preconditions.checkNotNull(parcel);
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null list writes nothing for field 1.
        SafeParcelWriter.writeTypedList(parcel, 1, this.b, false);
        SafeParcelWriter.writeInt(parcel, 2, getRequestedDataType());
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
