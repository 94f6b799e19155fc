package com.google.android.gms.dynamic;

import java.util.Iterator;

public final class e_2 implements OnDelegateCreatedListener {
    public final a_2 a;

    // Stores the new delegate, replays the queued lifecycle calls on it, then clears the queue.
    @Override
    public final void a(LifecycleDelegate delegate) {
        // This must come first, because each queued call reads the delegate back through a_2.p.
        a_2.r(this.a, delegate);
        Iterator<zah> it = a_2.q(this.a).iterator();
        while (it.hasNext()) {
            it.next().a(a_2.p(this.a));
        }
        // The queue is cleared after the loop, not during it, so the iterator stays valid. Without
        // the clear, the same calls would run again.
        a_2.q(this.a).clear();
        a_2.s(this.a, null);
    }

    public e_2(a_2 delegateFragment) {
        this.a = delegateFragment;
    }
}
