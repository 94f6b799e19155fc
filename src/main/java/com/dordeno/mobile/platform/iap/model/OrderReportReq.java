package com.dordeno.mobile.platform.iap.model;

/**
 * An order report (order/report).
 */
public class OrderReportReq {
}
