package com.dordeno.jallarix.vivaiap.coffer;

import product.Product;

import app.coffer.CofferStatus;

import java.util.List;

/**
 * Reporter interface for owned and unowned products
 */
public interface CofferReporter<T extends Product, R extends Product> {

    /**
     * Report a list of owned items
     */
    void reportOwned(CofferStatus status, List<T> ids);

    /**
     * Report a list of unowned items
     */
    void reportUnowned(CofferStatus status, List<R> ids);
}
