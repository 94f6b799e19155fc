/*
 * Pairs a Status with optional LocationSettingsStates as the Result of a location settings check.
 * Both are written to a Parcel under field ids 1 and 2. Because it implements Result, it can be
 * passed to a result holder such as b1_2, which reads its status to choose between success and an
 * exception.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "LocationSettingsResultCreator")
@SafeParcelable.Reserved({1000})
public final class LocationSettingsResult extends AbstractSafeParcelable implements Result {
    @NonNull
    public static final Parcelable.Creator<LocationSettingsResult> CREATOR = new LocationSettingsResultCreator();
    @SafeParcelable.Field(getter = "getStatus", id = 1)
    public final Status b;
    @Nullable
    @SafeParcelable.Field(getter = "getLocationSettingsStates", id = 2)
    public final LocationSettingsStates c;

    // References are stored as given; the status is annotated non-null but is not checked here, so
    // a null would only surface when it is read.
    @SafeParcelable.Constructor
    public LocationSettingsResult(@NonNull @SafeParcelable.Param(id = 1) Status status, @Nullable @SafeParcelable.Param(id = 2) LocationSettingsStates locationSettingsStates) {
        this.b = status;
        this.c = locationSettingsStates;
    }

    @Override
    @NonNull
    public final Status getStatus() {
        return this.b;
    }

    @Nullable
    public final LocationSettingsStates getLocationSettingsStates() {
        return this.c;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int i) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Writes go through the getters, so the Parcel holds exactly what callers see. A null
        // states object is left out of the Parcel because writeNull is false.
        SafeParcelWriter.writeParcelable(parcel, 1, getStatus(), i, false);
        SafeParcelWriter.writeParcelable(parcel, 2, getLocationSettingsStates(), i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
