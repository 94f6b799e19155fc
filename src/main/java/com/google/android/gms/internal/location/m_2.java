/*
 * Carries one LocationAvailability, the counterpart of l_2. The method a casts the listener to g_2
 * and hands the value to that listener's a method, while b here does nothing.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;

public final class m_2 implements ListenerHolder.Notifier {
    public final LocationAvailability a;

    @Override
    public final void b() {
        // Ignored
    }

    public m_2(n_2 locationCallbackTransport, LocationAvailability locationAvailability) {
        this.a = locationAvailability;
    }

    @Override
    public final void a(Object obj) {
        ((com.google.android.gms.location.g_2) obj).a(this.a);
    }
}
