/*
 * Gives r_2 its zzam by casting the result of the connection's K().
 */
package com.google.android.gms.internal.location;

import android.os.DeadObjectException;

public final class s0_2 implements zzbg<zzam> {
    public final t0_2 a;

    public final zzam a() throws DeadObjectException {
        return (zzam) this.a.K();
    }

    public s0_2(t0_2 connection) {
        this.a = connection;
    }
}
