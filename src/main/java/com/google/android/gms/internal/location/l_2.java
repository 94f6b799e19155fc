/*
 * Carries one LocationResult. The method a casts the listener to g_2 and passes the result to that
 * listener's b method, while b here does nothing.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationResult;

public final class l_2 implements ListenerHolder.Notifier {
    public final LocationResult a;

    @Override
    public final void b() {
        // Ignored
    }

    public l_2(n_2 locationCallbackTransport, LocationResult locationResult) {
        this.a = locationResult;
    }

    @Override
    public final void a(Object obj) {
        ((com.google.android.gms.location.g_2) obj).b(this.a);
    }
}
