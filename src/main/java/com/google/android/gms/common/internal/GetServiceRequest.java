/*
 * Carries a request for a service binding through a Parcel, and writeToParcel hands all of the
 * writing to GetServiceRequestCreator.a. The constructor replaces a null scope array, bundle or
 * feature array with a shared empty array or a new Bundle, so m, n, t and u are never null after
 * construction. The version decides how the account is set: below 2 the accessor binder is turned
 * into s, and from 2 upward the binder and account are kept as given.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b8.GetServiceRequestCreator;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@KeepForSdk
@SafeParcelable.Class(creator = "GetServiceRequestCreator")
@SafeParcelable.Reserved({9})
public class GetServiceRequest extends AbstractSafeParcelable {

    // Parcel default is 0 when field 13 is absent.
    @SafeParcelable.Field(defaultValue = "0", id = 13)
    public final int w;

    @SafeParcelable.Field(id = 12)
    public final boolean v;

    // Never null after construction; a missing bundle becomes a fresh empty Bundle.
    @SafeParcelable.Field(defaultValueUnchecked = "new android.os.Bundle()", id = 7)
    public Bundle n;

    @SafeParcelable.Field(id = 5)
    @Nullable
    public IBinder j;

    @SafeParcelable.Field(defaultValueUnchecked = "GetServiceRequest.EMPTY_FEATURES", id = 11)
    public Feature[] u;

    @SafeParcelable.Field(defaultValueUnchecked = "GetServiceRequest.EMPTY_FEATURES", id = 10)
    public Feature[] t;

    // Version field; values below 2 change how the constructor fills j and s.
    @SafeParcelable.VersionField(id = 1)
    public final int b;

    @SafeParcelable.Field(defaultValueUnchecked = "GetServiceRequest.EMPTY_SCOPES", id = 6)
    public Scope[] m;

    @SafeParcelable.Field(id = 3)
    public final int e;

    @SafeParcelable.Field(id = 4)
    public String f;

    @SafeParcelable.Field(id = 8)
    @Nullable
    public Account s;
    // These static empty arrays are set when the class initializes, before any constructor runs,
    // so the null replacements in the constructor always find them ready; having no elements, they
    // can be shared by every instance.
    public static final Scope[] EMPTY_SCOPES = new Scope[0];
    public static final Feature[] EMPTY_FEATURES = new Feature[0];
    @NonNull
    public static final Parcelable.Creator<GetServiceRequest> CREATOR = new GetServiceRequestCreator();

    // Not final, so it can change after construction, unlike the attribution tag.
    @SafeParcelable.Field(getter = "isRequestingTelemetryConfiguration", id = 14)
    public boolean requestingTelemetryConfiguration;

    @SafeParcelable.Field(getter = "getAttributionTag", id = 15)
    @Nullable
    public final String attributionTag;

    @SafeParcelable.Field(id = 2)
    public final int c;

    @SafeParcelable.Constructor
    public GetServiceRequest(@SafeParcelable.Param(id = 1) int version, @SafeParcelable.Param(id = 2) int id, @SafeParcelable.Param(id = 3) int code, @SafeParcelable.Param(id = 4) String packageName, @Nullable @SafeParcelable.Param(id = 5) IBinder accountAccessor, @SafeParcelable.Param(id = 6) Scope[] scopes, @SafeParcelable.Param(id = 7) Bundle bundle, @Nullable @SafeParcelable.Param(id = 8) Account account, @SafeParcelable.Param(id = 10) Feature[] features, @SafeParcelable.Param(id = 11) Feature[] otherFeatures, @SafeParcelable.Param(id = 12) boolean enabled, @SafeParcelable.Param(id = 13) int option, @SafeParcelable.Param(id = 14) boolean requestingTelemetryConfiguration, @Nullable @SafeParcelable.Param(id = 15) String attributionTag) {
        if (scopes == null) {
            scopes = EMPTY_SCOPES;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (features == null) {
            features = EMPTY_FEATURES;
        }
        if (otherFeatures == null) {
            otherFeatures = EMPTY_FEATURES;
        }
        this.b = version;
        this.c = id;
        this.e = code;
        // Both branches store the same text; on a match f gets the interned literal, so reference
        // comparisons against that literal also hold.
        if ("com.google.android.gms".equals(packageName)) {
            this.f = "com.google.android.gms";
        } else {
            this.f = packageName;
        }
        // With version 1 and a non-null binder, j stays null and the account argument is ignored;
        // s comes from wrapping the binder through IAccountAccessor.a_2.v and passing that to
        // a_2.x.
        if (version < 2) {
            this.s = accountAccessor != null ? a_2.x(IAccountAccessor.a_2.v(accountAccessor)) : null;
        } else {
            this.j = accountAccessor;
            this.s = account;
        }
        this.m = scopes;
        this.n = bundle;
        this.t = features;
        this.u = otherFeatures;
        this.v = enabled;
        this.w = option;
        this.requestingTelemetryConfiguration = requestingTelemetryConfiguration;
        this.attributionTag = attributionTag;
    }

    // Returns the stored Bundle itself, never null, so a caller's edits change the request's
    // contents.
    @NonNull
    @KeepForSdk
    public Bundle E0() {
        return this.n;
    }

    @Nullable
    public final String getAttributionTag() {
        return this.attributionTag;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        GetServiceRequestCreator.a(this, parcel, flags);
    }
}
