package com.dordeno.jallarix.vivaiap.warehouse;

import product.Product;

/**
 * 给定 ProviderRes<T> 的指定 item，尝试给其进行价值评估
 *
 * @see WarehouseDispatcher
 */
public interface Appraiser<T extends Product> {

    /**
     * Returns whether the item under key in provider passes appraisal.
     */
    boolean appraise(ProviderRes<T> provider, String key);

}
