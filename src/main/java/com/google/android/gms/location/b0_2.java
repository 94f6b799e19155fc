/*
 * Completes a Void task from a result's status. g3 passes the zzaa Status to TaskUtil, which sets
 * the task's result on success and sets an ApiException otherwise. b() is an empty hook that
 * subclasses override.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.location.h_2;
import com.google.android.gms.internal.location.zzaa;
import com.google.android.gms.tasks.TaskCompletionSource;

public class b0_2 extends h_2 {
    public final TaskCompletionSource<Void> j;

    public b0_2(TaskCompletionSource<Void> taskCompletionSource) {
        this.j = taskCompletionSource;
    }

    @Override
    public void b() {
    }

    @Override
    public final void g3(zzaa result) {
        TaskUtil.setResultOrApiException(result.getStatus(), this.j);
    }
}
