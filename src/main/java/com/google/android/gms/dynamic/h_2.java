/*
 * A queued view-creation call with state code 2 that keeps the frame, inflater, parent and bundle
 * until a delegate exists. On replay it asks that delegate to build its view.
 */
package com.google.android.gms.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class h_2 implements zah {
    public final FrameLayout a;
    public final LayoutInflater b;
    public final Bundle d;
    public final a_2 e;
    public final ViewGroup c;

    @Override
    public final int c() {
        return 2;
    }

    public h_2(a_2 delegateFragment, FrameLayout frameLayout, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.e = delegateFragment;
        this.a = frameLayout;
        this.b = layoutInflater;
        this.c = viewGroup;
        this.d = bundle;
    }

    @Override
    public final void a(LifecycleDelegate delegate) {
        // Emptying the frame first means the delegate's new view becomes its only child, and
        // replaying never stacks a second view.
        this.a.removeAllViews();
        this.a.addView(a_2.p(this.e).h(this.b, this.c, this.d));
    }
}
