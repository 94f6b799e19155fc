/*
 * Sets up the static entry points for activity recognition. A Play services Api is assembled from
 * a ClientKey and a client builder, and two factory methods wrap a Context or an Activity in a new
 * b_2.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.location.r0_2;
import com.google.android.gms.internal.location.v_2;

public class ActivityRecognition {
    @NonNull
    public static final Api<Api.ApiOptions.NoOptions> API;
    @NonNull
    public static final String a = "activity_recognition";
    @Deprecated
    @NonNull
    public static final ActivityRecognitionApi c = new r0_2();
    public static final Api.ClientKey<v_2> d;
    public static final Api.AbstractClientBuilder<v_2, Api.ApiOptions.NoOptions> e;

    static {
        Api.ClientKey<v_2> clientKey = new Api.ClientKey<>();
        d = clientKey;
        Api.AbstractClientBuilder<v_2, Api.ApiOptions.NoOptions> clientBuilder = new n_2();
        e = clientBuilder;
        API = new Api<>("ActivityRecognition.API", clientBuilder, clientKey);
    }

    @NonNull
    public static b_2 b(@NonNull Context context) {
        return new b_2(context);
    }

    @NonNull
    public static b_2 a(@NonNull Activity activity) {
        return new b_2(activity);
    }
}
