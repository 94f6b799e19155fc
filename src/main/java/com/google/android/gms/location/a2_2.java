/*
 * Runs a teardown chain: zza() calls b(false) on the holder, passes the callback to the client's
 * M, and then runs the next zzan.
 */
package com.google.android.gms.location;

public final class a2_2 implements zzan {
    public final c_2 a;
    public final c0_2 b;
    public final g_2 c;
    public final zzan d;

    public a2_2(c_2 client, c0_2 holder, g_2 callback, zzan next) {
        this.a = client;
        this.b = holder;
        this.c = callback;
        this.d = next;
    }

    @Override
    public final void zza() {
        this.b.b(false);
        this.a.M(this.c);
        // The next step may be null, which ends the chain here.
        if (this.d != null) {
            this.d.zza();
        }
    }
}
