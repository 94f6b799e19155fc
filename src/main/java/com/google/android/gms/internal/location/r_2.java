/*
 * Issues location requests to a service reached through s0_2. Every method except n first calls
 * t0_2.s0 on the connection, then fetches the zzam and calls it. Listener requests keep one
 * transport per listener key, in map d for LocationListener and map f for g_2, so repeat requests
 * reuse it. Removal takes the transport out of its map, calls its b, and sends a removal zzbc. The
 * method n sends removals for every stored transport and empties all three maps. The method o
 * sends false through k only if c is true.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;

import checks.Checks;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

public final class r_2 {
    public final Context b;
    /**
     * Holds the last boolean sent through k without error; o reads it to decide whether to send
     * false.
     */
    public boolean c = false;
    public final zzbg<zzam> a;
    /**
     * Holds the g_2 callback transports, keyed by listener, and is guarded by synchronizing on the
     * map itself.
     */
    public final Map<ListenerHolder.a_2<com.google.android.gms.location.g_2>, n_2> f = new HashMap();
    /**
     * Only n reads this map: it sends a zzl for each value and then clears it.
     */
    public final Map<ListenerHolder.a_2, o_2> e = new HashMap();
    /**
     * Holds the LocationListener transports, keyed by listener, and is guarded like f.
     */
    public final Map<ListenerHolder.a_2<LocationListener>, q_2> d = new HashMap();

    public r_2(Context context, zzbg<zzam> serviceProvider) {
        this.b = context;
        this.a = serviceProvider;
    }

    /**
     * Asks the service for a Location, after the t0_2.s0 call on the connection that every method
     * here makes first.
     */
    public final Location a(String packageName) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        return ((s0_2) this.a).a().f0(packageName);
    }

    @Deprecated
    public final Location b() throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        return ((s0_2) this.a).a().r();
    }

    /**
     * Uses this context's own package name, so the availability asked for is the calling app's.
     */
    public final LocationAvailability c() throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        return ((s0_2) this.a).a().L1(this.b.getPackageName());
    }

    public final void d(LocationRequest request, ListenerHolder<LocationListener> listenerHolder, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        // A null key skips both the map and the service call, so nothing is registered.
        ListenerHolder.a_2<LocationListener> listenerKey = listenerHolder.b();
        q_2 locationListenerTransport = null;
        if (listenerKey != null) {
            synchronized (this.d) {
                locationListenerTransport = this.d.get(listenerKey);
                // The first request for a key creates the transport and later ones reuse it, so
                // the service sees one transport per listener.
                if (locationListenerTransport == null) {
                    locationListenerTransport = new q_2(listenerHolder);
                }
                this.d.put(listenerKey, locationListenerTransport);
            }
        }
        // The request is converted by zzba.E0 and sent in a zzbc whose first argument is 1, with
        // the transport in the third slot and the callback in the last.
        if (locationListenerTransport != null) {
            ((s0_2) this.a).a().L(new zzbc(1, zzba.E0(null, request), locationListenerTransport, null, null, (IBinder) callback));
        }
    }

    /**
     * Follows the same flow as d, but the request is already a zzba and the transport goes in the
     * fifth slot of the zzbc.
     */
    public final void e(zzba locationRequestInternal, ListenerHolder<com.google.android.gms.location.g_2> listenerHolder, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ListenerHolder.a_2<com.google.android.gms.location.g_2> listenerKey = listenerHolder.b();
        n_2 locationCallbackTransport = null;
        if (listenerKey != null) {
            synchronized (this.f) {
                n_2 locationCallbackTransport2 = this.f.get(listenerKey);
                if (locationCallbackTransport2 == null) {
                    locationCallbackTransport2 = new n_2(listenerHolder);
                }
                this.f.put(listenerKey, locationCallbackTransport2);
                locationCallbackTransport = locationCallbackTransport2;
            }
        }
        if (locationCallbackTransport != null) {
            ((s0_2) this.a).a().L(new zzbc(1, locationRequestInternal, null, null, locationCallbackTransport, (IBinder) callback));
        }
    }

    /**
     * Sends the request with its PendingIntent through zzbc.F0 and keeps no map entry.
     */
    public final void f(zzba locationRequestInternal, PendingIntent pendingIntent, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ((s0_2) this.a).a().L(zzbc.F0(locationRequestInternal, pendingIntent, callback));
    }

    /**
     * Does the same as f after converting the LocationRequest with zzba.E0.
     */
    public final void g(LocationRequest locationRequest, PendingIntent pendingIntent, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ((s0_2) this.a).a().L(zzbc.F0(zzba.E0(null, locationRequest), pendingIntent, callback));
    }

    public final void h(ListenerHolder.a_2<LocationListener> listenerKey, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        Checks.checkNotNull(listenerKey, "Invalid null listener key");
        synchronized (this.d) {
            // Removing while holding the map lock serializes this with d, so d cannot hand out a
            // transport that is being torn down here.
            q_2 locationListenerTransport = this.d.remove(listenerKey);
            // An unknown key does nothing: there is no b call and no service request.
            if (locationListenerTransport != null) {
                // The transport's b runs before the removal is sent, so the map entry is gone and
                // b has already run even if the service call throws.
                locationListenerTransport.b();
                ((s0_2) this.a).a().L(zzbc.E0(locationListenerTransport, callback));
            }
        }
    }

    /**
     * Mirrors h for the g_2 transports in map f, sending the removal through zzbc.G0.
     */
    public final void i(ListenerHolder.a_2<com.google.android.gms.location.g_2> listenerKey, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        Checks.checkNotNull(listenerKey, "Invalid null listener key");
        synchronized (this.f) {
            n_2 locationCallbackTransport = this.f.remove(listenerKey);
            if (locationCallbackTransport != null) {
                locationCallbackTransport.b();
                ((s0_2) this.a).a().L(zzbc.G0(locationCallbackTransport, callback));
            }
        }
    }

    /**
     * Builds a zzbc with first argument 2 and the PendingIntent in its fourth slot, where d and e
     * build theirs with 1.
     */
    public final void j(PendingIntent pendingIntent, zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ((s0_2) this.a).a().L(new zzbc(2, null, null, pendingIntent, null, (IBinder) callback));
    }

    public final void k(boolean z) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ((s0_2) this.a).a().v3(z);
        // Set only after v3 returns, so if v3 throws, c keeps its old value.
        this.c = z;
    }

    public final void l(Location location) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ((s0_2) this.a).a().x0(location);
    }

    public final void m(zzai callback) throws RemoteException {
        t0_2.s0(((s0_2) this.a).a);
        ((s0_2) this.a).a().M0(callback);
    }

    /**
     * Skips t0_2.s0 and sends every removal with a null callback. It locks and clears d, then f,
     * then e. If a service call throws, that map stays uncleared and the later maps are left
     * untouched.
     */
    public final void n() throws RemoteException {
        synchronized (this.d) {
            for (q_2 locationListenerTransport : this.d.values()) {
                // Null values are skipped, although d and e only ever store transports that are
                // not null.
                if (locationListenerTransport != null) {
                    ((s0_2) this.a).a().L(zzbc.E0(locationListenerTransport, null));
                }
            }
            this.d.clear();
        }
        synchronized (this.f) {
            for (n_2 locationCallbackTransport : this.f.values()) {
                if (locationCallbackTransport != null) {
                    ((s0_2) this.a).a().L(zzbc.G0(locationCallbackTransport, null));
                }
            }
            this.f.clear();
        }
        synchronized (this.e) {
            for (o_2 settingsListenerHolder : this.e.values()) {
                // Settings transports are removed with a zzl whose first argument is 2 and whose
                // third slot holds the transport.
                if (settingsListenerHolder != null) {
                    ((s0_2) this.a).a().j0(new zzl(2, null, settingsListenerHolder, null));
                }
            }
            this.e.clear();
        }
    }

    /**
     * Because k sets c to false, a second call does nothing.
     */
    public final void o() throws RemoteException {
        if (this.c) {
            k(false);
        }
    }
}
