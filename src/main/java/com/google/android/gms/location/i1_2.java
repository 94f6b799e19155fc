/*
 * Remote call that gives the stored pending intent to the client's I0 and then calls c(null) on
 * the task source. Because c(null) comes after I0, a RemoteException from I0 skips it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.v_2;
import com.google.android.gms.tasks.d_2;

public final class i1_2 implements RemoteCall {
    public final PendingIntent a;

    public i1_2(PendingIntent a) {
        this.a = a;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        PendingIntent pendingIntent = this.a;
        v_2 locationClient = (v_2) client;
        d_2 taskSource = (d_2) source;
        locationClient.I0(pendingIntent);
        taskSource.c(null);
    }
}
