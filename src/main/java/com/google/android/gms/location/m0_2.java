/*
 * Abstract base for pending API calls made through a GoogleApiClient against v_2 clients; each
 * subclass passes its client up together with a_2.b.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.location.v_2;

public abstract class m0_2<R extends Result> extends BaseImplementation.a_2<R, v_2> {
    public m0_2(GoogleApiClient googleApiClient) {
        super(com.google.android.gms.location.a_2.b, googleApiClient);
    }
}
