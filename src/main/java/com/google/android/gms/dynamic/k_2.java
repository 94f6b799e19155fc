/*
 * A queued call with state code 5; on replay it invokes c() on the delegate held by the a_2.
 */
package com.google.android.gms.dynamic;

public final class k_2 implements zah {
    public final a_2 a;

    @Override
    public final int c() {
        return 5;
    }

    public k_2(a_2 delegateFragment) {
        this.a = delegateFragment;
    }

    @Override
    public final void a(LifecycleDelegate delegate) {
        a_2.p(this.a).c();
    }
}
