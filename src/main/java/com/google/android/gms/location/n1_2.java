/*
 * Result holder that turns a call's outcome into task completion. a casts the result to Status and
 * passes it to TaskResults.completeWithResult with a null value, and b fails the task with an
 * ApiException.
 */
package com.google.android.gms.location;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.d_2;

import common.Checks;
import taskapi.TaskResults;

public final class n1_2 implements BaseImplementation.ResultHolder {
    public final d_2<Void> a;

    public n1_2(d_2<Void> a) {
        // A null source is rejected here at construction instead of surfacing later when a or b
        // runs.
        Checks.checkNotNull(a);
        this.a = a;
    }

    @Override
    public final void a(Object result) {
        TaskResults.completeWithResult((Status) result, null, this.a);
    }

    @Override
    public final void b(@Nullable Status status) {
        // A null status takes no action, so the task stays incomplete until another path sets it.
        if (status != null) {
            this.a.b(new ApiException(status));
        }
    }
}
