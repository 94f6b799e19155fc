package com.dordeno.mobile.platform.iap.model;

/**
 * An order state query (order/query).
 */
public class OrderQuery {
}
