/*
 * Starts a data request, passing the InformerRes that receives the results.
 */
package com.dordeno.jallarix.vivaiap.coffer;

import product.Product;

public interface RequesterRes<T extends Product> {

    void requestData(InformerRes<T> informer);

}
