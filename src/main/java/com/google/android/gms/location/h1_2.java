/*
 * Remote call that sends a stored pending intent and SleepSegmentRequest through the v_2 client's
 * K() interface, together with an m1_2 built on the task source, so the returned status completes
 * the task.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.v_2;
import com.google.android.gms.internal.location.zzam;
import com.google.android.gms.tasks.d_2;

public final class h1_2 implements RemoteCall {
    public final b_2 a;
    public final PendingIntent b;
    public final SleepSegmentRequest c;

    public h1_2(b_2 a, PendingIntent b, SleepSegmentRequest c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /**
     * The casts expect a v_2 client and a d_2 source; any other type throws ClassCastException
     * before anything is sent.
     */
    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        b_2 owner = this.a;
        PendingIntent pendingIntent = this.b;
        SleepSegmentRequest request = this.c;
        ((zzam) ((v_2) client).K()).o3(pendingIntent, request, new m1_2(owner, (d_2) source));
    }
}
