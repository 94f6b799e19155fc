/*
 * Wraps a settings request as a RemoteCall. When run with a v_2 and a task source, it forwards the
 * request to v_2.E0 together with a b1_2 that completes that task.
 */
package com.google.android.gms.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.v_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class a1_2 implements RemoteCall {
    public final LocationSettingsRequest a;

    public a1_2(LocationSettingsRequest locationSettingsRequest) {
        this.a = locationSettingsRequest;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        ((v_2) obj).E0(this.a, new b1_2((TaskCompletionSource) obj2), null);
    }
}
