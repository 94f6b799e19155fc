package app.billing

import analytics2.EventHelper
import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.priretro.ailab.module_billing.googlepaylib.bean.PurchaseBean
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import app.settings.SubscribePreferences
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingClientImpl
import com.priretro.ailab.module_billing.googlepaylib.activity.IBillingClientService
import com.priretro.ailab.module_billing.googlepaylib.bean.PayMessage
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.valmenix.zoo.base.support.ApkInfoProvider
import sku.SkuDetail

object BillingManager {

    /**
     * The client is built on first access, not when the object loads.
     */
    val billingClient : Lazy<BillingClientImpl>  = lazy {BillingClientImpl()}

    /** For callers that reach the facade as BillingManager.instance. */
    @JvmStatic
    val instance: BillingManager get() = this

    /** The purchases as the server checked them (BillingOrderChecker); valid ones make the user VIP. */
    @JvmStatic
    var purchaseBeans: List<PurchaseBean> = emptyList()

    /** The account's purchases as Play last listed them. */
    @JvmStatic
    var playPurchases: List<Purchase> = emptyList()
        private set

    /** The products Play listed for the app's product ids. */
    @JvmStatic
    var skuDetails: List<SkuDetail> = emptyList()

    @JvmStatic
    var subscribed = false

    @JvmStatic
    var purchaseTime = 0L

    /** Free generations left, as the server's queryDevice reported them. */
    @JvmStatic
    var freeTryCount = 0

    @JvmStatic
    fun setPurchases(list: List<Purchase>) {
        playPurchases = list
    }

    /** The commodities the server listed (commodity/query). */
    private var goodModels: List<GoodsModelResponse.VcmGoodModel> = emptyList()

    /** Codes of the templates the user has already used, kept in SubscribePreferences. */
    private val usedTemplates = mutableSetOf<String>()

    private const val USED_TEMPLATES_KEY = "used_template_codes"

    @JvmStatic
    fun setGoodModels(list: List<GoodsModelResponse.VcmGoodModel>) {
        goodModels = list
    }

    private fun templateGood(templateCode: String?) =
        goodModels.firstOrNull { !templateCode.isNullOrEmpty() && it.content?.templateCode == templateCode }

    @JvmStatic
    fun getCommodityCodeByTtid(ttid: String): String? = templateGood(ttid)?.commodityCode

    @JvmStatic
    fun getIncreaseTimeByTtid(ttid: String): Long = templateGood(ttid)?.increaseTime ?: 0L

    /**
     * The commodity listed for a generation model (its modelCode): 2 for covers, 3 for songs, 5 for
     * splits. A task pays with it (rightsType 4) when one is listed, else with plain credits.
     */
    private fun modelGood(model: Int) = goodModels.firstOrNull { it.modelCode == model.toString() }

    /** Credits a generation takes: the model commodity's credit right, else the plain credit cost. */
    private fun rightCount(model: Int, creditCost: Int): Int =
        modelGood(model)?.content?.rightList?.firstOrNull { it.key == "credit" }?.value?.toIntOrNull() ?: creditCost

    @JvmStatic
    fun getCommodityCodeModel2(): String? = modelGood(2)?.commodityCode

    @JvmStatic
    fun getCommodityCodeModel3(): String? = modelGood(3)?.commodityCode

    @JvmStatic
    fun getCommodityCodeModel5(): String? = modelGood(5)?.commodityCode

    @JvmStatic
    fun getIncreaseTimeModel2(): Long = modelGood(2)?.increaseTime ?: 0L

    @JvmStatic
    fun getIncreaseTimeModel3(): Long = modelGood(3)?.increaseTime ?: 0L

    @JvmStatic
    fun getIncreaseTimeModel5(): Long = modelGood(5)?.increaseTime ?: 0L

    @JvmStatic
    fun getRightCountModel2(): Int = rightCount(2, 5)

    @JvmStatic
    fun getRightCountModel3(): Int = rightCount(3, 2)

    @JvmStatic
    fun getRightCountModel5(): Int = rightCount(5, 5)

    /** A template that has a commodity of its own can be unlocked once: until it is used. */
    @JvmStatic
    fun isTemplateUnlockable(templateCode: String?): Boolean =
        templateGood(templateCode) != null && templateCode !in usedTemplates

    @JvmStatic
    fun loadUsedTemplates() {
        usedTemplates.clear()
        SubscribePreferences.getString(USED_TEMPLATES_KEY, "").split(",").filterTo(usedTemplates) { it.isNotEmpty() }
    }

    @JvmStatic
    fun markTemplateUsed(templateCode: String?) {
        if (templateCode.isNullOrEmpty() || !usedTemplates.add(templateCode)) return
        SubscribePreferences.setString(USED_TEMPLATES_KEY, usedTemplates.joinToString(","))
    }

    @JvmStatic
    fun init(context: Context) {
        getService()?.init(context)
    }

    @JvmStatic
    fun isPurchased(needFreeTrail: Boolean = true): Boolean {
        // The develop-function switch plus the SUB_VIP_TEST preference forces true without asking
        // the billing service.
        if(ApkInfoProvider.getInstance().isOpenDevelopFunction() && SubscribePreferences.getBoolean("SUB_VIP_TEST", false)){
            return true
        }
        // A null service counts as not purchased.
        return getService()?.isPurchased(needFreeTrail)?:false
    }

    @JvmStatic
    fun hasFreeTrial(): Boolean {
        // Only the first bean with this id counts. No match gives false.
        return purchaseBeans.filter {
            it.id == "319_annually_subscription_freetrial"
        }.let {
            it.isNotEmpty() && it[0].isTrialPeriod
        }
    }

    @JvmStatic
    fun pay(activity: Activity?, skuId: String, autoConsume: Boolean, isUpgrade: Boolean = false, oldPurchaseToken: String? = null) {
        // A null activity makes this a silent no-op.
        if(activity == null) return
        val payMessage = PayMessage(skuId,autoConsume,isUpgrade,oldPurchaseToken)
        getService()?.pay(activity, payMessage)
    }

    @JvmStatic
    fun getSkuDetailList(): List<SkuDetail> {
        return getService()?.getSkuDetailList() ?: emptyList()
    }

    @JvmStatic
    fun isPaymentSupported(): Boolean {
        return getService()?.isSupportPay()?:false
    }

    @JvmStatic
    fun addListener(listener: BillingClientListener) {
        getService()?.addBillingClientListener(listener)
    }

    @JvmStatic
    fun removeListener(listener: BillingClientListener) {
        getService()?.removeBillingClientListener(listener)
    }

    @JvmStatic
    fun restorePurchases(isSubscription: Boolean = false, isConsumption: Boolean = false) {
        // The event is logged even when no service is there to restore.
        EventHelper.logEvent("Vip_Restore", hashMapOf("restore" to "puchase"))
        getService()?.restorePurchase(isSubscription, isConsumption)
    }

    @JvmStatic
    fun preload() {

    }

    /**
     * Every public method goes through this. A null result turns calls into no-ops returning false
     * or an empty list.
     */
    private fun getService() = billingClient.value as IBillingClientService?

}
