/*
 * Remote call that passes an ActivityTransitionRequest and a pending intent to the client's G0,
 * with an n1_2 that wraps the task source. n1_2 then completes the task through TaskResults or
 * fails it with ApiException on a non-null status.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.v_2;
import com.google.android.gms.tasks.d_2;

public final class j1_2 implements RemoteCall {
    public final ActivityTransitionRequest a;
    public final PendingIntent b;

    public j1_2(ActivityTransitionRequest a, PendingIntent b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        ActivityTransitionRequest request = this.a;
        PendingIntent pendingIntent = this.b;
        ((v_2) client).G0(request, pendingIntent, new n1_2((d_2) source));
    }
}
