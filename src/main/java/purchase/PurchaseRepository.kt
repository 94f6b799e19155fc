package purchase

import app.billing.BillingManager
import app.settings.SubscribePreferences
import com.priretro.ailab.module_billing.googlepaylib.bean.PurchaseBean
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.VcmGoodsModelResponse
import goods.VcmGoodsManager

/**
 * What the paywalls read of the purchase state: the server-checked purchases and the product list
 * (kept by BillingManager), the recorded purchase time and the configured goods.
 */
object PurchaseRepository {

    @JvmStatic
    fun getPurchaseBeans(): List<PurchaseBean> = BillingManager.purchaseBeans

    /** The date PurchaseUtils recorded for the current subscription. */
    @JvmStatic
    fun getSubscribePurchaseTime(): String = SubscribePreferences.getString(SubscribePreferences.purchaseTime, "")

    /** True once the billing client is connected, so that a purchase query will answer. */
    @JvmStatic
    fun isDataPrepared(): Boolean = BillingManager.isPaymentSupported()

    @JvmStatic
    fun getVcmGoodsList(): List<VcmGoodsModelResponse.VcmGoodsModel> = VcmGoodsManager.vcmGoodsList
}
