/*
 * A queued call with state code 1 that, when replayed, passes the captured bundle to f on the
 * delegate stored in the a_2.
 */
package com.google.android.gms.dynamic;

import android.os.Bundle;

public final class g_2 implements zah {
    public final Bundle a;
    public final a_2 b;

    @Override
    public final int c() {
        return 1;
    }

    public g_2(a_2 delegateFragment, Bundle bundle) {
        this.b = delegateFragment;
        this.a = bundle;
    }

    @Override
    public final void a(LifecycleDelegate delegate) {
        a_2.p(this.b).f(this.a);
    }
}
