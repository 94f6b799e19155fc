/*
 * Carries LocationListener callbacks. Each Location arriving in G becomes a p_2 posted to the held
 * ListenerHolder. G and b are both synchronized on this object, so a post cannot overlap b.
 */
package com.google.android.gms.internal.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

public final class q_2 extends com.google.android.gms.location.o0_2 {
    public final ListenerHolder<LocationListener> j;

    @Override
    public final synchronized void G(Location location) {
        this.j.d(new p_2(this, location));
    }

    public final synchronized void b() {
        this.j.a();
    }

    public q_2(ListenerHolder<LocationListener> listenerHolder) {
        this.j = listenerHolder;
    }
}
