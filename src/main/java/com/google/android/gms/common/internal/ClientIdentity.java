/*
 * Holds an int and a nullable string as a safe-parcelable value, written to a Parcel as fields 1
 * and 2 and rebuilt through the ClientIdentityCreator kept in CREATOR. Equality needs both fields
 * to match, while the hash uses only the int.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b8.ClientIdentityCreator;
import b8.k_2;

import c8.SafeParcelWriter;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * A collection of identifying client information.
 */
@KeepForSdk
@SafeParcelable.Class(creator = "ClientIdentityCreator")
@SafeParcelable.Reserved({1000})
public class ClientIdentity extends AbstractSafeParcelable {
    @NonNull
    @KeepForSdk
    public static final Parcelable.Creator<ClientIdentity> CREATOR = new ClientIdentityCreator();

    @SafeParcelable.Field(defaultValueUnchecked = "0", id = 1)
    @KeepForSdk
    public final int b;

    @SafeParcelable.Field(defaultValueUnchecked = "null", id = 2)
    @KeepForSdk
    @Nullable
    public final String c;

    @SafeParcelable.Constructor
    public ClientIdentity(@SafeParcelable.Param(id = 1) int id, @SafeParcelable.Param(id = 2) @Nullable String name) {
        this.b = id;
        this.c = name;
    }

    @Override // java.lang.Object
    public final boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClientIdentity)) {
            return false;
        }
        ClientIdentity clientIdentity = (ClientIdentity) obj;
        // The instanceof check rejects null and other types before the cast, then b is compared
        // directly and the two c values go to k_2.b.
        return clientIdentity.b == this.b && k_2.b(clientIdentity.c, this.c);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Only b feeds the hash, and equals also requires equal b, so equal objects always hash
        // alike; (5, "x") and (5, "y") both hash to 5.
        return this.b;
    }

    @Override // java.lang.Object
    @NonNull
    public final String toString() {
        // An id of 7 with a null name prints "7:null".
        return this.b + ":" + this.c;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        // beginObjectHeader returns a position that finishObjectHeader needs to close the object,
        // so every field write has to sit between the two calls.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.b);
        // With false, a null c is left out of the parcel, and the reader falls back to the field's
        // null default.
        SafeParcelWriter.writeString(parcel, 2, this.c, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
