package com.dordeno.mobile.platform.iap.model;

/**
 * The orders the server is to check for the VIP state (vip/perform); without a token the request
 * goes without the user.
 */
public class OrderVipPerform {
    public String token;
}
