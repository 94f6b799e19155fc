/*
 * Bridges callbacks to a ListenerHolder. G1 wraps each LocationResult in l_2 and a0 wraps each
 * LocationAvailability in m_2, and each is passed to the holder's d. r_2 keeps one of these per
 * listener key and calls b right after removing it from the map.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public final class n_2 extends com.google.android.gms.location.l0_2 {
    public final ListenerHolder<com.google.android.gms.location.g_2> j;

    @Override
    public final void G1(LocationResult locationResult) {
        this.j.d(new l_2(this, locationResult));
    }

    @Override
    public final void a0(LocationAvailability locationAvailability) {
        this.j.d(new m_2(this, locationAvailability));
    }

    public final synchronized void b() {
        this.j.a();
    }

    public n_2(ListenerHolder<com.google.android.gms.location.g_2> listenerHolder) {
        this.j = listenerHolder;
    }
}
