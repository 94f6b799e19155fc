/*
 * Overrides the empty b() hook of b0_2 so that it calls zza() on the stored zzan.
 */
package com.google.android.gms.location;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class a0_2 extends b0_2 {
    public final zzan k;

    public a0_2(TaskCompletionSource<Void> taskCompletionSource, zzan k) {
        super(taskCompletionSource);
        this.k = k;
    }

    @Override
    public final void b() {
        this.k.zza();
    }
}
