/*
 * Receives a CofferStatus together with a list of results typed by the Product subtype.
 */
package com.dordeno.jallarix.vivaiap.coffer;

import product.Product;

import app.coffer.CofferStatus;

import java.util.List;

/**
 * 信息发布者 *
 */

public interface InformerRes<T extends Product> {

    void notifyResult(CofferStatus status, List<T> result);

}
