package com.google.android.gms.dynamic;

// A lifecycle call queued until the delegate exists; c() gives the lifecycle state it stands for.
interface zah {
    void a(LifecycleDelegate lifecycleDelegate);

    /**
     * The classes here return 0, 1, 2, 4 and 5; none returns 3.
     */
    int c();
}
