/*
 * A lifecycle call queued with its activity and two bundles, reporting state code 0. On replay it
 * calls g on the delegate that e_2 has just stored in the a_2, rather than on its own parameter.
 */
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.os.Bundle;

public final class f_2 implements zah {
    public final Activity a;
    public final Bundle c;
    public final Bundle b;
    public final a_2 d;

    @Override
    public final int c() {
        return 0;
    }

    public f_2(a_2 delegateFragment, Activity activity, Bundle bundle, Bundle bundle2) {
        this.d = delegateFragment;
        this.a = activity;
        this.b = bundle;
        this.c = bundle2;
    }

    @Override
    public final void a(LifecycleDelegate delegate) {
        // b is the constructor's third argument and c its fourth, so g receives them in
        // constructor order.
        a_2.p(this.d).g(this.a, this.b, this.c);
    }
}
