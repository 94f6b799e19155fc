/*
 * Remote call that passes the stored pending intent to the client's H0 along with an n1_2 wrapping
 * the task source, so n1_2's callbacks decide the task outcome.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.v_2;
import com.google.android.gms.tasks.d_2;

public final class k1_2 implements RemoteCall {
    public final PendingIntent a;

    public k1_2(PendingIntent a) {
        this.a = a;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        PendingIntent pendingIntent = this.a;
        ((v_2) client).H0(pendingIntent, new n1_2((d_2) source));
    }
}
