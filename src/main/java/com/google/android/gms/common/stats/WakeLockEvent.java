/*
 * Immutable parcelable record of one wake lock event. The constructor stores fifteen values in
 * final fields, writeToParcel writes them under fixed numeric ids, and CREATOR holds the
 * WakeLockEventCreator used to read them back. getTimeMillis and getEventType feed the base
 * class's toString, and G0 supplies the rest of that line. Event key, elapsed realtime and timeout
 * travel in the parcel but never appear in the string.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import parcels.ParcelWriter;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

import javax.annotation.Nullable;

import stats.WakeLockEventCreator;

@Deprecated
@KeepForSdk
@SafeParcelable.Class(creator="WakeLockEventCreator")
public final class WakeLockEvent
extends StatsEvent {
    /**
     * Parcelable.Creator that Android calls to rebuild events from a parcel, so it has to read the
     * same ids that writeToParcel writes.
     */
    @NonNull
    public static final Parcelable.Creator<WakeLockEvent> CREATOR = new WakeLockEventCreator();
    @SafeParcelable.Field(getter="getTimeMillis", id=2)
    public final long c;
    @SafeParcelable.Field(getter="getSecondaryWakeLockName", id=10)
    public final String j;
    @SafeParcelable.Field(getter="getWakeLockName", id=4)
    public final String f;
    @SafeParcelable.Field(getter="getWakeLockType", id=5)
    public final int n;
    /**
     * May be null; G0 then prints an empty field, and writeToParcel still hands the null to
     * writeList.
     */
    @Nullable
    @SafeParcelable.Field(getter="getCallingPackages", id=6)
    public final List s;
    @SafeParcelable.Field(getter="getEventKey", id=12)
    public final String t;
    @SafeParcelable.Field(getter="getHostPackage", id=13)
    public final String w;
    @SafeParcelable.Field(getter="getElapsedRealtime", id=8)
    public final long u;
    @SafeParcelable.Field(getter="getTimeout", id=16)
    public final long y;
    @SafeParcelable.Field(getter="getDeviceState", id=14)
    public final int v;
    @SafeParcelable.Field(getter="getBeginPowerPercentage", id=15)
    public final float x;
    @SafeParcelable.Field(getter="getCodePackage", id=17)
    public final String m;
    @SafeParcelable.Field(getter="getAcquiredWithTimeout", id=18)
    public final boolean z;
    /**
     * Version code under id 1; writeToParcel writes it first, and no getter here returns it.
     */
    @SafeParcelable.VersionField(id=1)
    public final int b;
    @SafeParcelable.Field(getter="getEventType", id=11)
    public final int e;

    /**
     * Arguments arrive in the order the annotations give, not in id order, and each goes into the
     * field with the matching id. Nothing is checked or copied, so s refers to the caller's own
     * list.
     */
    @SafeParcelable.Constructor
    public WakeLockEvent(@SafeParcelable.Param(id=1) int versionCode, @SafeParcelable.Param(id=2) long timeMillis, @SafeParcelable.Param(id=11) int eventType, @SafeParcelable.Param(id=4) String wakeLockName, @SafeParcelable.Param(id=5) int wakeLockType, @Nullable @SafeParcelable.Param(id=6) List callingPackages, @SafeParcelable.Param(id=12) String eventKey, @SafeParcelable.Param(id=8) long elapsedRealtime, @SafeParcelable.Param(id=14) int deviceState, @SafeParcelable.Param(id=10) String secondaryWakeLockName, @SafeParcelable.Param(id=13) String hostPackage, @SafeParcelable.Param(id=15) float beginPowerPercentage, @SafeParcelable.Param(id=16) long timeout, @SafeParcelable.Param(id=17) String codePackage, @SafeParcelable.Param(id=18) boolean acquiredWithTimeout) {
        this.b = versionCode;
        this.c = timeMillis;
        this.e = eventType;
        this.f = wakeLockName;
        this.j = secondaryWakeLockName;
        this.m = codePackage;
        this.n = wakeLockType;
        this.s = callingPackages;
        this.t = eventKey;
        this.u = elapsedRealtime;
        this.v = deviceState;
        this.w = hostPackage;
        this.x = beginPowerPercentage;
        this.y = timeout;
        this.z = acquiredWithTimeout;
    }

    @Override
    public final int getEventType() {
        // Also read by StatsEvent.toString as the second column.
        return this.e;
    }

    @Override
    public final long getTimeMillis() {
        return this.c;
    }

    // Tab-separated wake lock details appended to the base event string.
    @Override
    @NonNull
    public final String G0() {
        // A null calling package list, secondary name, host package or code package becomes an
        // empty field, but a null wake lock name is appended as the text null. For example name
        // sync, type 1, packages [a, b], state 0, power 50.0, the other strings null and not timed
        // give "\tsync\t1\ta,b\t0\t\t\t50.0\t\tfalse".
        String callingPackages = this.s == null ? "" : TextUtils.join(",", this.s);
        int deviceState = this.v;
        String secondaryName = this.j == null ? "" : this.j;
        String hostPackage = this.w == null ? "" : this.w;
        float powerPercentage = this.x;
        String codePackage = this.m == null ? "" : this.m;
        int wakeLockType = this.n;
        String wakeLockName = this.f;
        boolean acquiredWithTimeout = this.z;
        StringBuilder stringBuilder = new StringBuilder(51 + String.valueOf(callingPackages).length() + String.valueOf(secondaryName).length() + String.valueOf(hostPackage).length() + String.valueOf(codePackage).length() + String.valueOf(wakeLockName).length());
        stringBuilder.append("\t");
        stringBuilder.append(wakeLockName);
        stringBuilder.append("\t");
        stringBuilder.append(wakeLockType);
        stringBuilder.append("\t");
        stringBuilder.append(callingPackages);
        stringBuilder.append("\t");
        stringBuilder.append(deviceState);
        stringBuilder.append("\t");
        stringBuilder.append(secondaryName);
        stringBuilder.append("\t");
        stringBuilder.append(hostPackage);
        stringBuilder.append("\t");
        stringBuilder.append(powerPercentage);
        stringBuilder.append("\t");
        stringBuilder.append(codePackage);
        stringBuilder.append("\t");
        stringBuilder.append(acquiredWithTimeout);
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The position returned by beginHeader is handed back to finishHeader once the last field
        // has been written.
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.b);
        // Time and event type come through their getters and the rest straight from the fields;
        // ids go in ascending order and match the Field annotations.
        ParcelWriter.writeLong(parcel, 2, this.getTimeMillis());
        ParcelWriter.writeString(parcel, 4, this.f, false);
        ParcelWriter.writeInt(parcel, 5, this.n);
        ParcelWriter.writeList(parcel, 6, this.s, false);
        ParcelWriter.writeLong(parcel, 8, this.u);
        ParcelWriter.writeString(parcel, 10, this.j, false);
        ParcelWriter.writeInt(parcel, 11, this.getEventType());
        ParcelWriter.writeString(parcel, 12, this.t, false);
        ParcelWriter.writeString(parcel, 13, this.w, false);
        ParcelWriter.writeInt(parcel, 14, this.v);
        ParcelWriter.writeFloat(parcel, 15, this.x);
        ParcelWriter.writeLong(parcel, 16, this.y);
        ParcelWriter.writeString(parcel, 17, this.m, false);
        ParcelWriter.writeBoolean(parcel, 18, this.z);
        ParcelWriter.finishHeader(parcel, start);
    }
}
