package com.dordeno.mobile.componnent.qviapservice.base.client;

/**
 * The kind of IAP client that app.iap.IapManager registers.
 */
public enum ClientType {
}
