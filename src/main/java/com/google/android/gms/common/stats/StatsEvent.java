/*
 * Abstract parcelable event whose final toString builds one tab-separated line from getTimeMillis,
 * getEventType and the subclass text returned by G0. Subclasses supply only those three methods,
 * so they all share this layout.
 */
package com.google.android.gms.common.stats;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

@Deprecated
@KeepForSdk
public abstract class StatsEvent extends AbstractSafeParcelable implements ReflectedParcelable {
    public abstract int getEventType();

    public abstract long getTimeMillis();

    @NonNull
    public abstract String G0();

    @Override
    @NonNull
    public final String toString() {
        // The layout is time, tab, type, tab, the constant -1, then G0 with no separator; time
        // 1000, type 7 and G0 "\tx" give "1000\t7\t-1\tx".
        long timeMillis = this.getTimeMillis();
        int eventType = this.getEventType();
        long l = -1;
        String details = this.G0();
        StringBuilder stringBuilder = new StringBuilder(53 + String.valueOf(details).length());
        stringBuilder.append(timeMillis);
        stringBuilder.append("\t");
        stringBuilder.append(eventType);
        stringBuilder.append("\t");
        stringBuilder.append(l);
        stringBuilder.append(details);
        return stringBuilder.toString();
    }

    @KeepForSdk
    public static interface Types {
        @KeepForSdk
        public static final int a = 7;
        @KeepForSdk
        public static final int b = 8;

    }

}
