/*
 * Holds six booleans saying whether GPS, network location and BLE are present on the device and
 * whether each is usable. They are moved through a Parcel as SafeParcelable fields 1 to 6 and can
 * also be restored from an Intent extra. Each getter maps onto one field, and two combined checks
 * report whether any GPS or network source is usable or present. Field ids must stay aligned with
 * the constructor's Param ids, because the creator rebuilds the object by passing the decoded
 * fields into that constructor.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

@SafeParcelable.Class(creator = "LocationSettingsStatesCreator")
@SafeParcelable.Reserved({1000})
public final class LocationSettingsStates extends AbstractSafeParcelable {
    @NonNull
    public static final Parcelable.Creator<LocationSettingsStates> CREATOR = new LocationSettingsStatesCreator();
    // b, c and e hold usability and f, j and m hold presence, each trio in the order GPS, network,
    // BLE, matching ids 1 to 3 and 4 to 6.
    @SafeParcelable.Field(getter = "isGpsUsable", id = 1)
    public final boolean b;
    @SafeParcelable.Field(getter = "isNetworkLocationUsable", id = 2)
    public final boolean c;
    @SafeParcelable.Field(getter = "isBleUsable", id = 3)
    public final boolean e;
    @SafeParcelable.Field(getter = "isGpsPresent", id = 4)
    public final boolean f;
    @SafeParcelable.Field(getter = "isNetworkLocationPresent", id = 5)
    public final boolean j;
    @SafeParcelable.Field(getter = "isBlePresent", id = 6)
    public final boolean m;

    @SafeParcelable.Constructor
    public LocationSettingsStates(@SafeParcelable.Param(id = 1) boolean gpsUsable, @SafeParcelable.Param(id = 2) boolean networkLocationUsable, @SafeParcelable.Param(id = 3) boolean bleUsable, @SafeParcelable.Param(id = 4) boolean gpsPresent, @SafeParcelable.Param(id = 5) boolean networkLocationPresent, @SafeParcelable.Param(id = 6) boolean blePresent) {
        this.b = gpsUsable;
        this.c = networkLocationUsable;
        this.e = bleUsable;
        this.f = gpsPresent;
        this.j = networkLocationPresent;
        this.m = blePresent;
    }

    // Reads the states stored as an extra of the given intent.
    @Nullable
    public static LocationSettingsStates E0(@NonNull Intent intent) {
        // Looks for the serialized bytes under this key. If the intent has no such extra, the
        // serializer returns null instead of an object.
        return SafeParcelableSerializer.deserializeFromIntentExtra(intent, "com.google.android.gms.location.LOCATION_SETTINGS_STATES", CREATOR);
    }

    public final boolean isGpsUsable() {
        return this.b;
    }

    public final boolean isNetworkLocationUsable() {
        return this.c;
    }

    public final boolean isBleUsable() {
        return this.e;
    }

    public final boolean isGpsPresent() {
        return this.f;
    }

    public final boolean isNetworkLocationPresent() {
        return this.j;
    }

    public final boolean isBlePresent() {
        return this.m;
    }

    // True if GPS or network location is usable.
    public final boolean K0() {
        return this.b || this.c;
    }

    // True if GPS or network location is present.
    public final boolean J0() {
        return this.f || this.j;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int i) {
        // Each value is tagged with its id, so decoding depends on the ids and not on write order;
        // changing an id here without changing its Field annotation breaks round trips.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, isGpsUsable());
        SafeParcelWriter.writeBoolean(parcel, 2, isNetworkLocationUsable());
        SafeParcelWriter.writeBoolean(parcel, 3, isBleUsable());
        SafeParcelWriter.writeBoolean(parcel, 4, isGpsPresent());
        SafeParcelWriter.writeBoolean(parcel, 5, isNetworkLocationPresent());
        SafeParcelWriter.writeBoolean(parcel, 6, isBlePresent());
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
