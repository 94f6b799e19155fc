package com.dordeno.mobile.platform.mediasource;

/**
 * Where the attribution manager is: not started, starting, ready, its sources running, or asleep
 * (this install was already reported).
 */
public enum WorkState {
    unInit,
    initing,
    inited,
    Working,
    Sleep
}
