package com.dordeno.jallarix.vivaiap.warehouse;

import product.Product;

/**
 * 仓库操作结果的反馈
 *
 */
public interface WarehouseReporter {

    /**
     * 数据已经更新时调用
     */
    void onPrimaryUpdated();

    /**
     * 数据已经更新时调用
     */
    void onSecondaryUpdated();

    /**
     * @param action 触发来源，固定有以下 4 源
     *               WarehouseDispatcher.ProviderAction#ACTION_PRIMARY_ADD
     *               WarehouseDispatcher.ProviderAction#ACTION_PRIMARY_REMOVE
     *               WarehouseDispatcher.ProviderAction#ACTION_SECONDARY_ADD
     *               WarehouseDispatcher.ProviderAction#ACTION_SECONDARY_REMOVE
     */
    void onItemAdded(int action, Product data);

    /**
     * @param action 触发来源，固定有以下 4 源
     *               WarehouseDispatcher.ProviderAction#ACTION_PRIMARY_ADD
     *               WarehouseDispatcher.ProviderAction#ACTION_PRIMARY_REMOVE
     *               WarehouseDispatcher.ProviderAction#ACTION_SECONDARY_ADD
     *               WarehouseDispatcher.ProviderAction#ACTION_SECONDARY_REMOVE
     */
    void onItemRemoved(int action, Product data);

}
