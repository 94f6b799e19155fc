/*
 * Carries a telemetry setup as a safe-parcelable value: a nested RootTelemetryConfiguration, two
 * boolean switches, an optional allowlist and disallowlist of int method keys, and an int limit.
 * The constructor stores all six values without checking them, and the getters return them
 * unchanged. writeToParcel emits the fields in id order 1 to 6, reading fields 2 to 6 through the
 * public getters, and CREATOR rebuilds an instance from those ids.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b8.ConnectionTelemetryConfigurationCreator;

import c8.SafeParcelWriter;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@KeepForSdk
@SafeParcelable.Class(creator = "ConnectionTelemetryConfigurationCreator")
public class ConnectionTelemetryConfiguration extends AbstractSafeParcelable {

    /**
     * Stored and written as field 5 as given; the constructor applies no range check, so negative
     * values are kept too.
     */
    @SafeParcelable.Field(getter = "getMaxMethodInvocationsLogged", id = 5)
    public final int maxMethodInvocationsLogged;

    /**
     * May be null; a null array is skipped when writing because writeIntArray receives false.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getMethodInvocationMethodKeyAllowlist", id = 4)
    public final int[] methodInvocationMethodKeyAllowlist;

    @Nullable
    @SafeParcelable.Field(getter = "getMethodInvocationMethodKeyDisallowlist", id = 6)
    public final int[] methodInvocationMethodKeyDisallowlist;

    @SafeParcelable.Field(getter = "getMethodInvocationTelemetryEnabled", id = 2)
    public final boolean methodInvocationTelemetryEnabled;

    @SafeParcelable.Field(getter = "getMethodTimingTelemetryEnabled", id = 3)
    public final boolean methodTimingTelemetryEnabled;

    /**
     * Written as nested parcelable field 1, read from the field itself rather than its getter.
     */
    @SafeParcelable.Field(getter = "getRootTelemetryConfiguration", id = 1)
    public final RootTelemetryConfiguration rootTelemetryConfiguration;
    @NonNull
    @KeepForSdk
    public static final Parcelable.Creator<ConnectionTelemetryConfiguration> CREATOR = new ConnectionTelemetryConfigurationCreator();

    /**
     * The arrays are kept by reference, not copied, so a caller who later changes an element
     * changes what this object reports and writes.
     */
    @SafeParcelable.Constructor
    public ConnectionTelemetryConfiguration(@NonNull @SafeParcelable.Param(id = 1) RootTelemetryConfiguration rootTelemetryConfiguration, @SafeParcelable.Param(id = 2) boolean methodInvocationTelemetryEnabled, @SafeParcelable.Param(id = 3) boolean methodTimingTelemetryEnabled, @Nullable @SafeParcelable.Param(id = 4) int[] methodInvocationMethodKeyAllowlist, @SafeParcelable.Param(id = 5) int maxMethodInvocationsLogged, @Nullable @SafeParcelable.Param(id = 6) int[] methodInvocationMethodKeyDisallowlist) {
        this.rootTelemetryConfiguration = rootTelemetryConfiguration;
        this.methodInvocationTelemetryEnabled = methodInvocationTelemetryEnabled;
        this.methodTimingTelemetryEnabled = methodTimingTelemetryEnabled;
        this.methodInvocationMethodKeyAllowlist = methodInvocationMethodKeyAllowlist;
        this.maxMethodInvocationsLogged = maxMethodInvocationsLogged;
        this.methodInvocationMethodKeyDisallowlist = methodInvocationMethodKeyDisallowlist;
    }

    @KeepForSdk
    public int getMaxMethodInvocationsLogged() {
        return this.maxMethodInvocationsLogged;
    }

    @Nullable
    @KeepForSdk
    public int[] getMethodInvocationMethodKeyAllowlist() {
        // Returns the stored array itself, so changes made through it reach this object.
        return this.methodInvocationMethodKeyAllowlist;
    }

    @Nullable
    @KeepForSdk
    public int[] getMethodInvocationMethodKeyDisallowlist() {
        return this.methodInvocationMethodKeyDisallowlist;
    }

    @KeepForSdk
    public boolean getMethodInvocationTelemetryEnabled() {
        return this.methodInvocationTelemetryEnabled;
    }

    @KeepForSdk
    public boolean getMethodTimingTelemetryEnabled() {
        return this.methodTimingTelemetryEnabled;
    }

    @NonNull
    public final RootTelemetryConfiguration getRootTelemetryConfiguration() {
        return this.rootTelemetryConfiguration;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Fields 2 to 6 come from the public, non-final getters, so a subclass that overrides them
        // changes what is written to the parcel.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The flags are passed through to the nested write, and false leaves a null root out of
        // the parcel.
        SafeParcelWriter.writeParcelable(parcel, 1, this.rootTelemetryConfiguration, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 2, getMethodInvocationTelemetryEnabled());
        SafeParcelWriter.writeBoolean(parcel, 3, getMethodTimingTelemetryEnabled());
        SafeParcelWriter.writeIntArray(parcel, 4, getMethodInvocationMethodKeyAllowlist(), false);
        SafeParcelWriter.writeInt(parcel, 5, getMaxMethodInvocationsLogged());
        SafeParcelWriter.writeIntArray(parcel, 6, getMethodInvocationMethodKeyDisallowlist(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
