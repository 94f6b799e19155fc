/*
 * Carries a list of location requests and two flags across a Parcel as a SafeParcelable with field
 * ids 1, 2, 3 and 5. The nested builder collects requests and flags and then produces an instance.
 * The builder's c() passes its own list, not a copy, so requests added to that builder after c()
 * also appear in the built request. writeToParcel wraps the list as unmodifiable only for the
 * write.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SafeParcelable.Class(creator = "LocationSettingsRequestCreator")
@SafeParcelable.Reserved({1000})
public final class LocationSettingsRequest extends AbstractSafeParcelable {
    @NonNull
    public static final Parcelable.Creator<LocationSettingsRequest> CREATOR = new LocationSettingsRequestCreator();
    @SafeParcelable.Field(getter = "getLocationRequests", id = 1)
    public final List<LocationRequest> b;
    @SafeParcelable.Field(defaultValue = "false", getter = "alwaysShow", id = 2)
    public final boolean c;
    @SafeParcelable.Field(getter = "needBle", id = 3)
    public final boolean e;
    @Nullable
    @SafeParcelable.Field(getter = "getConfiguration", id = 5)
    public zzbj f;

    // The builder and the SafeParcel creator both go through this constructor when reading a
    // Parcel. Arguments are stored as given, with no copying and no null checks.
    @SafeParcelable.Constructor
    public LocationSettingsRequest(@SafeParcelable.Param(id = 1) List<LocationRequest> list, @SafeParcelable.Param(id = 2) boolean alwaysShow, @SafeParcelable.Param(id = 3) boolean needBle, @Nullable @SafeParcelable.Param(id = 5) zzbj configuration) {
        this.b = list;
        this.c = alwaysShow;
        this.e = needBle;
        this.f = configuration;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int i) {
        // The returned header position is required by finishObjectHeader, which writes the
        // object's total size back into that header.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, Collections.unmodifiableList(this.b), false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.c);
        SafeParcelWriter.writeBoolean(parcel, 3, this.e);
        // f may be null; because writeNull is false, a null configuration writes no field 5 at
        // all.
        SafeParcelWriter.writeParcelable(parcel, 5, this.f, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    // Starts with an empty list and both flags false; every setter returns this so calls can be
    // chained.
    public static final class a_2 {
        public final ArrayList<LocationRequest> a;
        public boolean b;
        public boolean c;

        public a_2() {
            this.a = new ArrayList<>();
            this.b = false;
            this.c = false;
        }

        @NonNull
        public final a_2 b(@NonNull LocationRequest locationRequest) {
            // Null requests are dropped instead of being stored, so the list never gains a null
            // entry through this method.
            if (locationRequest != null) {
                this.a.add(locationRequest);
            }
            return this;
        }

        @NonNull
        public final a_2 a(@NonNull Collection<LocationRequest> collection) {
            // Null elements are skipped one by one; a null collection itself throws
            // NullPointerException at the loop.
            for (LocationRequest next : collection) {
                if (next != null) {
                    this.a.add(next);
                }
            }
            return this;
        }

        @NonNull
        public final a_2 d(boolean alwaysShow) {
            this.b = alwaysShow;
            return this;
        }

        @NonNull
        public final a_2 e(boolean needBle) {
            this.c = needBle;
            return this;
        }

        /**
         * Requests built here always carry a null configuration; field 5 is therefore never
         * written for them.
         */
        @NonNull
        public final LocationSettingsRequest c() {
            return new LocationSettingsRequest(this.a, this.b, this.c, null);
        }
    }
}
