package com.dordeno.mobile.componnent.qviapservice.base.core;

/**
 * What an IAP client is initialised with; one kind per client family.
 */
public abstract class IapContext {

    public static class HwIapContext extends IapContext {
    }

    public static class VivaIapContext extends IapContext {
    }
}
