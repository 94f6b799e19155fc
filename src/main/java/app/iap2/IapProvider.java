/*
 * Declares the factory methods a purchase module subclass must supply: requesters for product (T)
 * and result (R) data, an appraiser for R, a reporter for each dispatcher, and an
 * IapContextHolder. On the first initDispatchers run, IapManager calls each of them once to build
 * its components.
 */
package app.iap2;

import com.dordeno.jallarix.vivaiap.coffer.CofferReporter;
import com.dordeno.jallarix.vivaiap.coffer.RequesterRes;
import com.dordeno.jallarix.vivaiap.payment.PaymentReporter;
import com.dordeno.jallarix.vivaiap.warehouse.Appraiser;
import com.dordeno.jallarix.vivaiap.warehouse.WarehouseReporter;

import iapcontext.IapContextHolder;
import product.Product;

public abstract class IapProvider<T extends Product, R extends Product> {

    /**
     * 提供商品列表数据的请求器
     */
    public abstract RequesterRes<T> createProductRequester();

    /**
     * 提供商品结果数据的请求器
     */
    public abstract RequesterRes<R> createResultRequester();

    /**
     * 提供商品评估器
     *
     * @return 商品评估器实体
     */
    public abstract Appraiser<R> createAppraiser();

    /**
     * 创建仓库上报器
     */
    public abstract WarehouseReporter createWarehouseReporter();

    /**
     * 创建取货组件上报器
     */
    public abstract CofferReporter<T, R> createCofferReporter();

    /**
     * 创建付费组件上报器
     */
    public abstract PaymentReporter createPaymentReporter();

    /**
     * 创建支付组件所需的依赖对象
     */
    public abstract IapContextHolder createStatsReporter();
}
