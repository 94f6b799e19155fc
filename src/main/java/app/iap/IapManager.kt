/*
 * Routes in-app purchase calls to one IapService per ClientType, kept in an in-memory map. Callers
 * register each client, then call init with the types to set up. Every other client method looks
 * the client up, logs the call and forwards to it. When no client is registered for a type,
 * queries return false or null, actions do nothing, and redeemCode emits a failed response.
 * Listener registration and analytics events go to separate shared holders instead of the map.
 */
package app.iap

import android.content.Context
import app.log.DebugLog
import com.dordeno.mobile.componnent.qviapservice.base.OnIapListener
import com.dordeno.mobile.componnent.qviapservice.base.client.ClientType
import com.dordeno.mobile.componnent.qviapservice.base.core.ConsumePayResListener
import com.dordeno.mobile.componnent.qviapservice.base.core.FlowConsumePayResListener
import com.dordeno.mobile.componnent.qviapservice.base.core.IapContext
import com.dordeno.mobile.componnent.qviapservice.base.core.PayInterceptor
import com.dordeno.mobile.componnent.qviapservice.base.core.constants.PayChannelType
import com.dordeno.mobile.platform.httpcore.BaseResponse
import com.dordeno.mobile.platform.iap.IapHttpErrorHandler
import com.dordeno.jallarix.vivaiap.payment.InformerPayResult
import com.dordeno.jallarix.vivaiap.warehouse.AppraiserWrapper
import com.dordeno.jallarix.vivaiap.warehouse.ProviderRes
import iap.callback.IapCallbacks
import iap.callback.IapListenerHolder
import iapmodel.PayCallback
import iapmodel.PayInfo
import iapmodel.ProductInfo
import sku.SkuDetail
import io.reactivex.Single
import org.json.JSONArray

object IapManager {

    /**
     * Holds one service per type. A later register for the same type replaces the earlier one, and
     * nothing in this object removes entries.
     */
    private val clientMap = HashMap<ClientType, IapService>()

    /**
     * One shared instance that anyone can read but only this object can replace.
     */
    var helper = ToggleState()
        private set

    /**
     * Must run before init for a type, because init skips types that have no client.
     */
    fun register(type: ClientType, iapClient: IapService) {
        clientMap[type] = iapClient
        DebugLog.logDebug("register $type ==> $iapClient")
    }

    fun getClient(type: ClientType): IapService? {
        return clientMap[type]
    }

    /**
     * Types without a registered client are skipped with no log or error. Calling init twice with
     * the same type calls the client's init twice.
     */
    fun init(clientTypeList: List<ClientType>, iapContext: IapContext) {
        for (type in clientTypeList) {
            getClient(type)?.let {
                DebugLog.logDebug("init $type ==> $it")
                it.init(iapContext)
            }
        }
    }

    /**
     * Result comes from the client's isChannelAvailable for the channel string, or false when the
     * type is unregistered.
     */
    fun isSupportPay(type: ClientType, @PayChannelType payChannelType: String): Boolean {
        return getClient(type)?.let {
            DebugLog.logDebug("isSupportPay $type ==> payChannel = $payChannelType")
            it.isChannelAvailable(payChannelType)
        } ?: false
    }

    /**
     * Answers with the client's isReady flag, or false when no client is registered.
     */
    fun isVip(type: ClientType): Boolean {
        return getClient(type)?.let {
            DebugLog.logDebug("isVip $type ==> ")
            it.isReady
        } ?: false
    }

    /**
     * Passes the sku id to the client's isChannelEnabled and returns false when the type is
     * unregistered.
     */
    fun isPurchased(type: ClientType, skuId: String): Boolean {
        return getClient(type)?.let {
            DebugLog.logDebug("isPurchased $type ==> SkuId = $skuId")
            it.isChannelEnabled(skuId)
        } ?: false
    }

    fun addInterceptor(type: ClientType, payInterceptors: List<PayInterceptor>) {
        getClient(type)?.let {
            DebugLog.logDebug("addInterceptor $type ==> ")
            it.addPayInterceptors(payInterceptors)
        }
    }

    fun getAppraiser(type: ClientType): AppraiserWrapper? {
        return getClient(type)?.let {
            DebugLog.logDebug("getAppraiser $type ==> ")
            it.appraiser
        }
    }

    fun getProviderPurchaseList(type: ClientType): MutableList<ProductInfo>? {
        return getClient(type)?.let {
            DebugLog.logDebug("getProviderPurchase $type ==> ")
            it.products
        }
    }

    /**
     * The return inside let leaves the function directly with the provider, so the result matches
     * a plain let value: the provider, or null when unregistered.
     */
    fun getProviderPurchaseResult(type: ClientType): ProviderRes<ProductInfo>? {
        return getClient(type)?.let {
            DebugLog.logDebug("getProviderPurchase $type ==> ")
            return it.productProvider
        }
    }

    fun getProviderGoods(type: ClientType): ProviderRes<SkuDetail>? {
        return getClient(type)?.let {
            DebugLog.logDebug("getProviderGoods $type ==> ")
            return it.subscriptionProvider
        }
    }

    /**
     * Does nothing, and never calls the listener, when the type has no client.
     */
    fun consumePay(
        context: Context,
        type: ClientType,
        payInfo: PayInfo,
        listener: ConsumePayResListener
    ) {
        getClient(type)?.let {
            DebugLog.logDebug("consumePurchase $type ==> SkuId = ${payInfo.skuId}, payChannel = ${payInfo.payChannel}")
            it.consumePay(context, payInfo, listener)
        }
    }

    fun flowConsumePay(
        context: Context,
        type: ClientType,
        @PayChannelType payChannelType: String,
        skuId: String,
        flowConsumePayResListener: FlowConsumePayResListener
    ) {
        getClient(type)?.let {
            DebugLog.logDebug("consumePurchase $type ==> SkuId = $skuId, payChannel = $payChannelType")
            it.flowConsumePay(context, payChannelType, skuId, flowConsumePayResListener)
        }
    }

    /**
     * Forwards to the client's reportPayResult with the same arguments. payCallback may be null
     * and is passed through unchanged.
     */
    fun purchase(
        context: Context,
        type: ClientType,
        @PayChannelType payChannelType: String,
        skuId: String,
        informer: InformerPayResult,
        payCallback: PayCallback?
    ) {
        getClient(type)?.let {
            DebugLog.logDebug("purchase $type ==> SkuId = $skuId, payChannel = $payChannelType")
            it.reportPayResult(context, payChannelType, skuId, informer, payCallback)
        }
    }

    /**
     * With a registered client, the Single comes from queryOrder. Without one, a new BaseResponse
     * with success set to false is emitted at once, so callers get a Single in both cases.
     */
    fun redeemCode(type: ClientType, outOrderId: String?): Single<BaseResponse> {
        return getClient(type)?.let {
            DebugLog.logDebug("redeemCode $type ==> $outOrderId")
            return@let it.queryOrder(outOrderId)
        } ?: run {
            val baseResponse = BaseResponse()
            baseResponse.success = false
            return@run Single.just(baseResponse)
        }
    }

    /**
     * The return inside let exits with the client's session, or the function yields null for an
     * unregistered type.
     */
    fun getExtraOpsManager(type: ClientType): IapSession? {
        return getClient(type)?.let {
            val session = it.session
            DebugLog.logDebug("getExtraOpsMgr $type ==> $session")
            return session
        }
    }

    /**
     * Forwards to the client's release() and does nothing for an unregistered type.
     */
    fun restorePurchase(type: ClientType) {
        getClient(type)?.let {
            DebugLog.logDebug("restorePurchase $type ==> ")
            it.release()
        }
    }

    /**
     * Registers the handler under key with IapRequests. Neither key nor handler is checked for
     * null here.
     */
    fun setHttpErrorListener(key: String?, httpErrorListener: IapHttpErrorHandler?) {
        app.iap4.IapRequests.addErrorHandler(key, httpErrorListener)
    }

    /**
     * The listener is handed to IapCallbacks and does not depend on any registered client.
     */
    fun addIapListener(onIapListener: OnIapListener?) {
        IapCallbacks.addListener(onIapListener)
    }

    fun removeIapListener(onIapListener: OnIapListener?) {
        IapCallbacks.removeListener(onIapListener)
    }

    /**
     * Sends nothing when no event listener is set. Otherwise it sends one subscription_clicks
     * event with three string parameters.
     */
    fun logSubscriptionClick(entrance: String, skuId: String, subPeriod: String) {
        IapListenerHolder.getInstance().getIapEventListener()?.let {
            val paramMap = HashMap<String, String>()
            paramMap["entrance"] = entrance
            paramMap["sku_id"] = skuId
            paramMap["subscribe_period"] = subPeriod
            it.onEvent("subscription_clicks", paramMap)
        }
    }

    /**
     * The sku ids are joined into one JSON array string, so ids m1 and y1 give the text
     * ["m1","y1"] and an empty array gives [].
     */
    fun logSubscriptionViews(entrance: String, skuIds: Array<String>) {
        IapListenerHolder.getInstance().getIapEventListener()?.let {
            val paramMap = HashMap<String, String>()
            paramMap["entrance"] = entrance
            try {
                val skuArray = JSONArray()
                for (skuId in skuIds) {
                    skuArray.put(skuId)
                }
                paramMap["sku_id"] = skuArray.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.onEvent("subscription_views", paramMap)
        }
    }
}
