/*
 * Adapts the result-holder callback to a Task of i_2, so a settings check can be awaited as a
 * Task.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class b1_2 implements BaseImplementation.ResultHolder {
    public final TaskCompletionSource<i_2> a;

    public b1_2(TaskCompletionSource<i_2> taskCompletionSource) {
        this.a = taskCompletionSource;
    }

    @Override
    public final void setFailedResult(Status status) {
        // A failure reported before any result exists always becomes a plain ApiException, never a
        // resolvable one.
        this.a.setException(new ApiException(status));
    }

    @Override
    public final void setResult(Object result) {
        // The cast assumes the delivered result is a LocationSettingsResult; anything else throws
        // ClassCastException. On success the whole result is wrapped in i_2. A failed status with
        // a resolution becomes ResolvableApiException, so the caller can start the resolution. Any
        // other failure becomes a plain ApiException.
        LocationSettingsResult locationSettingsResult = (LocationSettingsResult) result;
        Status status = locationSettingsResult.getStatus();
        if (status.isSuccess()) {
            this.a.setResult(new i_2(locationSettingsResult));
        } else if (status.hasResolution()) {
            this.a.setException(new ResolvableApiException(status));
        } else {
            this.a.setException(new ApiException(status));
        }
    }
}
