/*
 * Settings client bound to LocationServices.API with default options; h_2's e and f factories
 * create it from an Activity or a Context.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.Task;

import taskapi.TaskCall;

public class m_2 extends com.google.android.gms.common.api.g_2<Api.ApiOptions.a_2> {
    public static final int k = 0;

    public m_2(@NonNull Activity activity) {
        super(activity, h_2.a, Api.ApiOptions.R0, com.google.android.gms.common.api.g_2.a_2.c);
    }

    public m_2(@NonNull Context context) {
        super(context, h_2.a, Api.ApiOptions.R0, com.google.android.gms.common.api.g_2.a_2.c);
    }

    /**
     * H wraps an a1_2 carrying the request in a TaskCall tagged with method key 2426, gives it to
     * o, and returns the resulting task.
     */
    @NonNull
    public Task<i_2> H(@NonNull LocationSettingsRequest locationSettingsRequest) {
        return o(TaskCall.builder().run(new a1_2(locationSettingsRequest)).setMethodKey(2426).build());
    }
}
