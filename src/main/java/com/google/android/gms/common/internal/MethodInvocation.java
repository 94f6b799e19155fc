/*
 * Records one method call as a safe-parcelable value: integer key, result and connection status
 * codes, start and end times in milliseconds, optional module and entry-point strings, a service
 * id and a latency. The nine-argument constructor stores everything as given, and the deprecated
 * eight-argument form passes a latency of -1. writeToParcel emits ids 1 to 9 in order, and CREATOR
 * rebuilds from them.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b8.MethodInvocationCreator;

import c8.SafeParcelWriter;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.errorprone.annotations.InlineMe;

@KeepForSdk
@SafeParcelable.Class(creator = "MethodInvocationCreator")
public class MethodInvocation extends AbstractSafeParcelable {

    @SafeParcelable.Field(getter = "getConnectionResultStatusCode", id = 3)
    public final int connectionResultStatusCode;

    @SafeParcelable.Field(getter = "getEndTimeMillis", id = 5)
    public final long endTimeMillis;

    /**
     * -1 is both the parcel default when field 9 is missing and the value the deprecated
     * constructor passes in.
     */
    @SafeParcelable.Field(defaultValue = "-1", getter = "getLatencyMillis", id = 9)
    public final int latencyMillis;

    @SafeParcelable.Field(getter = "getMethodKey", id = 1)
    public final int methodKey;

    @SafeParcelable.Field(getter = "getResultStatusCode", id = 2)
    public final int resultStatusCode;

    /**
     * Parcel default is 0 when field 8 is missing.
     */
    @SafeParcelable.Field(defaultValue = "0", getter = "getServiceId", id = 8)
    public final int serviceId;

    /**
     * Start and end times are stored as passed; nothing checks that end is not before start, so
     * latency is not worked out from them.
     */
    @SafeParcelable.Field(getter = "getStartTimeMillis", id = 4)
    public final long startTimeMillis;

    /**
     * May be null; a null string is left out of the parcel because writeString receives false, and
     * reading then yields the null default.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getCallingModuleId", id = 6)
    public final String callingModuleId;

    @Nullable
    @SafeParcelable.Field(getter = "getCallingEntryPoint", id = 7)
    public final String callingEntryPoint;
    @NonNull
    public static final Parcelable.Creator<MethodInvocation> CREATOR = new MethodInvocationCreator();

    @Deprecated
    @KeepForSdk
    @InlineMe(replacement = "this(methodKey, resultStatusCode, connectionResultStatusCode, startTimeMillis, endTimeMillis, callingModuleId, callingEntryPoint, serviceId, -1)")
    public MethodInvocation(int methodKey, int resultStatusCode, int connectionResultStatusCode, long startTimeMillis, long endTimeMillis, @Nullable String callingModuleId, @Nullable String callingEntryPoint, int serviceId) {
        // new MethodInvocation(k, r, c, s, e, m, p, 3) gives the same object as the nine-argument
        // call with latency -1.
        this(methodKey, resultStatusCode, connectionResultStatusCode, startTimeMillis, endTimeMillis, callingModuleId, callingEntryPoint, serviceId, -1);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Each write sits between the header calls, which record where the object begins and ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.methodKey);
        SafeParcelWriter.writeInt(parcel, 2, this.resultStatusCode);
        SafeParcelWriter.writeInt(parcel, 3, this.connectionResultStatusCode);
        SafeParcelWriter.writeLong(parcel, 4, this.startTimeMillis);
        SafeParcelWriter.writeLong(parcel, 5, this.endTimeMillis);
        SafeParcelWriter.writeString(parcel, 6, this.callingModuleId, false);
        SafeParcelWriter.writeString(parcel, 7, this.callingEntryPoint, false);
        SafeParcelWriter.writeInt(parcel, 8, this.serviceId);
        SafeParcelWriter.writeInt(parcel, 9, this.latencyMillis);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @SafeParcelable.Constructor
    public MethodInvocation(@SafeParcelable.Param(id = 1) int methodKey, @SafeParcelable.Param(id = 2) int resultStatusCode, @SafeParcelable.Param(id = 3) int connectionResultStatusCode, @SafeParcelable.Param(id = 4) long startTimeMillis, @SafeParcelable.Param(id = 5) long endTimeMillis, @Nullable @SafeParcelable.Param(id = 6) String callingModuleId, @Nullable @SafeParcelable.Param(id = 7) String callingEntryPoint, @SafeParcelable.Param(id = 8) int serviceId, @SafeParcelable.Param(id = 9) int latencyMillis) {
        // No field is validated or derived; each argument lands in the field of the same name.
        this.methodKey = methodKey;
        this.resultStatusCode = resultStatusCode;
        this.connectionResultStatusCode = connectionResultStatusCode;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.callingModuleId = callingModuleId;
        this.callingEntryPoint = callingEntryPoint;
        this.serviceId = serviceId;
        this.latencyMillis = latencyMillis;
    }
}
