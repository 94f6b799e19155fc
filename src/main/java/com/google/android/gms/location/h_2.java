/*
 * Entry point for LocationServices.API. It builds the Api descriptor from the name, the builder f
 * and the key e, and keeps deprecated API singletons. g fetches the connected v_2 client from a
 * GoogleApiClient, and paired factories build client objects from an Activity or a Context.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.v_2;

import common.Checks;

public class h_2 {
    @Deprecated
    @NonNull
    public static final FusedLocationProviderApi b = new com.google.android.gms.internal.location.i1_2();
    @Deprecated
    @NonNull
    public static final GeofencingApi c = new com.google.android.gms.internal.location.f_2();
    @Deprecated
    @NonNull
    public static final SettingsApi d = new com.google.android.gms.internal.location.b0_2();

    /**
     * This one key instance is both passed to the Api constructor and used for the lookup in g, so
     * a client registered for the API is found under it.
     */
    public static final Api.d_2<v_2> e = new Api.d_2<>();

    public static final Api.a_2<v_2, Api.ApiOptions.a_2> f = new s0_2();

    /**
     * This must stay after f and e because static fields initialize in textual order, so a moved
     * declaration would read them before they are set.
     */
    @NonNull
    public static final Api<Api.ApiOptions.a_2> a = new Api<>("LocationServices.API", f, e);

    // Returns the client registered under this API's key; fails if the API was not added.
    public static v_2 g(GoogleApiClient googleApiClient) {
        // configured is cleared only when o(e) yields null, so checkState gets false exactly when
        // no client is registered under e.
        boolean configured = true;
        Checks.checkArgument(googleApiClient != null, "GoogleApiClient parameter is required.");
        v_2 locationClient = googleApiClient.o(e);
        if (locationClient == null) {
            configured = false;
        }
        Checks.checkState(configured, "GoogleApiClient is not configured to use the LocationServices.API Api. Pass thisinto GoogleApiClient.Builder#addApi() to use this feature.");
        return locationClient;
    }

    /**
     * Each pair of factories differs only in the Activity or Context argument; m_2, for example,
     * passes either one to g_2 with the same API, options and settings.
     */
    @NonNull
    public static c_2 a(@NonNull Activity activity) {
        return new c_2(activity);
    }

    @NonNull
    public static c_2 b(@NonNull Context context) {
        return new c_2(context);
    }

    @NonNull
    public static e_2 c(@NonNull Activity activity) {
        return new e_2(activity);
    }

    @NonNull
    public static e_2 d(@NonNull Context context) {
        return new e_2(context);
    }

    @NonNull
    public static m_2 e(@NonNull Activity activity) {
        return new m_2(activity);
    }

    @NonNull
    public static m_2 f(@NonNull Context context) {
        return new m_2(context);
    }
}
