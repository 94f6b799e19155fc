/*
 * Status callback that h1_2 creates for each call; a2 completes the stored task source from the
 * received status through TaskResults.completeFromStatus.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.tasks.d_2;

import taskapi.TaskResults;

public final class m1_2 extends IStatusCallback.a_2 {
    public final d_2 j;

    public m1_2(b_2 owner, d_2 source) {
        this.j = source;
    }

    @Override
    public final void a2(Status status) {
        TaskResults.completeFromStatus(status, this.j);
    }
}
