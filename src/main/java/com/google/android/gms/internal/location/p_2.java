/*
 * Hands one Location to a LocationListener's onLocationChanged, while b does nothing. q_2 builds
 * one of these for each incoming location and posts it to its ListenerHolder.
 */
package com.google.android.gms.internal.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

public final class p_2 implements ListenerHolder.Notifier {
    public final Location a;

    @Override
    public final void a(Object obj) {
        ((LocationListener) obj).onLocationChanged(this.a);
    }

    @Override
    public final void b() {
    }

    public p_2(q_2 locationListenerTransport, Location location) {
        this.a = location;
    }
}
