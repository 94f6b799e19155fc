package com.dordeno.mobile.platform.iap.model;

/**
 * One item of a virtual coin balance change (virtual/balance/batch/modify).
 */
public class CoinModifyItemReq {
}
