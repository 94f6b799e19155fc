package com.dordeno.mobile.componnent.qviapservice.base.core;

/**
 * Hears how a consumable payment ended.
 */
public interface ConsumePayResListener {
}
