package com.dordeno.mobile.platform.iap.model;

/**
 * A commodity query (commodity/query).
 */
public class SkuDetailsQuery {
}
