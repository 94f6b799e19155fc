/*
 * Callback through which a store reports one item change with an action code.
 */
package com.dordeno.jallarix.vivaiap.warehouse;

import product.Product;

public interface InformerProviderAction<T extends Product> {

    void notifyChange(int action, T data);

}
