package com.dordeno.mobile.componnent.qviapservice.base.core;

/**
 * Hears how a consumable payment flow ended.
 */
public interface FlowConsumePayResListener {
}
