/*
 * API client builder that creates a v_2 for the activity_recognition service from the given
 * context, looper and connection callbacks.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.v_2;

import common.ClientConfig;

public final class n_2 extends Api.a_2 {
    @Override
    public final Api.Client c(Context context, Looper looper, ClientConfig settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new v_2(context, looper, connectionCallbacks, onConnectionFailedListener, "activity_recognition", ClientConfig.createDefault(context));
    }
}
