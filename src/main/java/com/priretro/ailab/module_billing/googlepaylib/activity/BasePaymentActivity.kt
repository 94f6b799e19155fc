/*
 * Base screen for buying subscriptions and credit packs through BillingManager. onCreate reads the
 * "from" extra and sets mTypeState from the current purchase status. It then creates
 * BillingViewModel, calls the subclass initView, registers the LiveData observers and finally
 * starts billing in the view model. Product details arrive in productsLiveData and are stored in
 * the per-product fields before updateBillingUI redraws the page. pay and restorePurchase log a
 * Subscription_Click event and start the billing flow; purchase and restore outcomes come back
 * through purchaseResultLiveData and subscribedLiveData, which hide the loading dialog and refresh
 * the page or close it.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import analytics2.EventHelper
import app.billing.BillingManager
import purchase.PurchaseRepository
import app.media2.ToastUtil
import sku.SkuDetail
import statusbar.StatusBarHelper
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.VcmGoodsModelResponse
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.zoo.base.config.AppConfigManager
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel

/**
 * 建立订单的基础类
 */
abstract class BasePaymentActivity : BaseActivity<BaseViewModel>() {

    /**from引导类型*/
    companion object {
        /**
         * Values for the "from" intent extra that is stored in mFrom; onBackPressed and checkPay
         * compare mFrom with the literal 2, which equals FROM_GUIDE.
         */
        var FROM_FUNCTION = 0x0
        var FROM_GUIDE = 0x2
        var FROM_DESCRIBE = 0x3
        var FROM_LYRICS = 0x4
        var FROM_SETTING = 0x5
        var FROM_AI_COVER = 0x6
        var FROM_CUSTOM_VOICE = 0x7
        var FROM_IMAGE = 0x8
        var FROM_HOME_CHECK = 0x9
        var FROM_AI_SPILT = 10
        var FROM_AI_CREDIT_POP = 11
        var FROM_AI_TEMPLATE = 12
        var FROM_TEMPLATE_CREDIT = 13

        /**
         * Inside this class only IS_VIP and NORMAL_VIP are ever assigned, both from
         * BillingManager.isPurchased; NORMAL_GUIDE is only compared against.
         */
        enum class TypeState {
            NORMAL_GUIDE, NORMAL_VIP, IS_VIP, ACTIVITY_VIP
        }
    }

    /**
     * Filled in onCreate from the "from" extra, which defaults to FROM_FUNCTION (0) when absent.
     */
    var mFrom = 0

    var mTypeState: TypeState = TypeState.NORMAL_VIP

    /**
     * Set by restorePurchase and cleared at the end of every subscribedLiveData callback, so the
     * restore toasts show only after a restore the user started.
     */
    private var isClickRestore = false

    //boolean类型，是否是升级订单，true就是升级，false就是普通订单
    var isUpgrade = false

    //当前选中的商品
    var mCurrentId: SkuDetail? = null

    //需要公用skuDetails 年会员升级V2协议
    var mSkuIdYearV2: SkuDetail? = null

    //需要公用skuDetails
    var mSkuIdYear: SkuDetail? = null

    //需要公用skuDetails 周会员升级V2协议
    var mSkuIdWeekV2: SkuDetail? = null

    //需要公用skuDetails
    var mSkuIdWeek: SkuDetail? = null

    //需要公用skuDetails 配置的促销商品
    var mSkuIdPromo: SkuDetail? = null

    //需要公用skuDetails
    var mSkuIdYearFree: SkuDetail? = null

    //需要公用skuDetails
    var mSkuCredit30: SkuDetail? = null

    //需要公用skuDetails
    var mSkuCredit100: SkuDetail? = null

    //需要公用skuDetails
    var mSkuCredit200: SkuDetail? = null

    //需要公用skuDetails
    var mSkuCredit500: SkuDetail? = null

    //需要公用skuDetails
    var mSkuCredit1200: SkuDetail? = null

    //旧的purchaseToken，升级订阅时使用
    var mOldPurchaseToken: String? = null

    abstract fun getVipStatus(): String

    abstract fun getPageType(): String

    //commodity_type
    abstract fun getCommodityMode(skuDetails: SkuDetail?): String

    abstract fun getFreeSwitch(): String

    /**
     * This value becomes the view model's entrance. It also appears, with getPageType,
     * getCommodityMode and getFreeSwitch, in every Subscription_Click event map.
     */
    abstract fun getBehaviorName(): String

    /**
     * Once restorePurchase sets this, the productsLiveData observer stops calling updateBillingUI
     * for the rest of this activity's life; nothing here sets it back to false.
     */
    private var notRefresh = false

    /**
     * Called from onCreate and again after each purchase or restore result, so implementations
     * must tolerate repeated calls.
     */
    abstract fun initView()


    /**
     * Nullable until initViewModel runs. observeViewModel and restorePurchase dereference it with
     * !!, so initViewModel has to come first, as onCreate does.
     */
    private var mBillingViewModel: BillingViewModel? = null
    fun initViewModel() {
        mBillingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        mBillingViewModel?.entrance = getBehaviorName()
    }

    //返回要显示的周方案skuDetails
    val week: SkuDetail?
        get() {
            // When newSubscribe is on, the V2 product is returned even if it is null, and the V1
            // product is not used as a fallback.
            return if (AppConfigManager.newSubscribe) {
                mSkuIdWeekV2
            } else {
                mSkuIdWeek
            }
        }

    //返回要显示的年方案skuDetails
    val year: SkuDetail?
        get() {
            return if (AppConfigManager.newSubscribe) {
                mSkuIdYearV2
            } else {
                mSkuIdYear
            }
        }

    //刷新界面，有sku的时候刷新
    abstract fun updateBillingUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, mFrom stays FROM_FUNCTION, which takes neither the guide-specific
        // branches nor the from == 1 promo branch.
        mFrom = intent.getIntExtra("from", FROM_FUNCTION)
        mTypeState = if (BillingManager.isPurchased()) {
            TypeState.IS_VIP
        } else {
            TypeState.NORMAL_VIP
        }
        // This order matters: the view model must exist before initView and observeViewModel use
        // it.
        initViewModel()
        initView()

        StatusBarHelper.applyTo(window)
        observeViewModel()
        // This only posts true to purchaseDialogLiveData when PurchaseRepository reports its data
        // as prepared; otherwise no loading dialog is shown at start.
        startLoading()
    }

    //按下返回按钮，需要统计返回
    private var isUserBack = true


    /**
     * super runs first, then the close event is logged unless a successful purchase cleared
     * isUserBack. After that, from 2 sends the user to home and any other source finishes with
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isUserBack) {
            EventHelper.logEvent("Subscription_Click", hashMapOf(
                "entrance" to getBehaviorName(),
                "btn_name" to "close",
                "type" to getPageType(),
                "SKU_id" to (mCurrentId?.id ?: ""),
                "trial_switch" to getFreeSwitch(),
                "commodity_type" to getCommodityMode(mCurrentId)
            ))
        }
        //从引导进入时，返回后跳转到首页
        if (mFrom == 2) {
            doJumpToHome()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * This routes to /editor/home with CLEAR_TOP. It passes fromGuide = true only in NORMAL_GUIDE
     * state. The activity finishes only in onArrival, so if the route is lost or interrupted the
     * page stays open.
     */
    private fun doJumpToHome() {
        ARouter.getInstance()
            .build("/editor/home")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .withBoolean(
                "fromGuide",
                mTypeState == TypeState.NORMAL_GUIDE
            )
            .navigation(this, object : NavigationCallback {
                override fun onFound(postcard: Postcard?) {

                }

                override fun onLost(postcard: Postcard?) {

                }

                override fun onArrival(postcard: Postcard?) {
                    finish()
                }

                override fun onInterrupt(postcard: Postcard?) {

                }
            })
    }


    /**
     * When the product is null or payment is unsupported, this shows a connection-failed toast and
     * returns before any event is logged.
     */
    fun pay(skuDetails: SkuDetail?, isConsume: Boolean = false) {
        if (skuDetails == null || !BillingManager.isPaymentSupported()) {
            ToastUtil.show(
                mContext
                    .getString(com.valmenix.module_base.R.string.rythmix_str_gp_connection_failed)
            )
            return
        }
        val map = hashMapOf<String, String>(
            "entrance" to getBehaviorName(),
            "type" to getPageType(),
            "SKU_id" to skuDetails.id,
            "btn_name" to "purchase",
            "commodity_type" to getCommodityMode(skuDetails),
            "trial_switch" to getFreeSwitch()
        )
        if (mTypeState == TypeState.IS_VIP) {
            // This maps a credit product id to its credit count only for IS_VIP users. For
            // example, "319_500_credits_v2" adds credit = "500" to the map, while any other id
            // yields "0" and adds no credit key.
            val credit = when (skuDetails.id) {
                "319_100_credits_v2" -> "100"
                "319_200_credits_v2" -> "200"
                "319_500_credits_v2" -> "500"
                "319_1200_credits_v2" -> "1200"
                "319_30_credits_v2" -> "30"
                else -> "0"
            }
            if (credit != "0") {
                map["credit"] = credit
            }
        }
        EventHelper.logEvent("Subscription_Click", map)
        mBillingViewModel?.apply {
            selectedProduct = skuDetails
            commodityType = getCommodityMode(skuDetails)
            // The purchase type is "subscribe" for users with no purchase and "credit" for
            // everyone else.
            type = if (!BillingManager.isPurchased()) "subscribe" else "credit"
        }
        // checkPay runs before BillingManager.pay because it may set isUpgrade and
        // mOldPurchaseToken, which the non-consumable call passes on.
        checkPay()
        // Consumable purchases pass true as the third argument and never send the upgrade flag or
        // old token.
        if (!isConsume) {
            BillingManager.pay(this, skuDetails.id, false, isUpgrade, mOldPurchaseToken)
        } else {
            BillingManager.pay(this, skuDetails.id, true)
        }
    }

    fun checkPay() {
        // This applies only to users who have already purchased and came in with from == 2; in
        // every other case nothing changes.
        if (BillingManager.isPurchased() && mFrom == 2) {
            //当前订阅为周会员时记录旧token，自动续费且有年方案时走升级；其他订阅自动续费中则弹窗提示
            var isYear = false
            var isAutoRenew = false
            val purchase = PurchaseRepository.getPurchaseBeans()
            if (purchase.isNotEmpty()) {
                val sku = purchase[0].id

                // Given the != tests, this holds only when the first stored purchase id equals
                // "319_weekly_subscription_v1". In that case isYear becomes true and that
                // purchase's token is kept for an upgrade.
                if (sku != "319_annually_subscription_v1" &&
                    sku != "319_annually_subscription_freetrial" &&
                    sku != "unlimited_export_yearly" &&
                    sku == "319_weekly_subscription_v1"
                ) {
                    isYear = true
                    mOldPurchaseToken = purchase[0].purchaseToken
                }
                // Only the first entry of getPurchaseBeans is checked; with an empty list both
                // flags stay false and no dialog appears.
                isAutoRenew = purchase[0].isAutoRenewing
            }
            if (isYear) {
                // Upgrade is enabled only if the old purchase auto-renews and a year product is
                // available under the current newSubscribe setting.
                if (isAutoRenew && year != null) {
                    isUpgrade = true
                }
            } else {
                // For any other auto-renewing purchase, this shows a dialog with the subscription
                // time from PurchaseRepository; the purchase itself still continues in pay.
                if (isAutoRenew) {
                    val dialog = AlertDialog.Builder(
                        this, com.valmenix.module_base.R.style.CustomAlertDialogTheme
                    )
                        .setTitle(getString(com.valmenix.module_res.R.string.str_vip_dialog_title))
                        .setMessage(
                            getString(
                                com.valmenix.module_res.R.string.str_vip_dialog_end_tip,
                                PurchaseRepository.getSubscribePurchaseTime()
                            )
                        )
                        .setPositiveButton(
                            getString(com.valmenix.module_res.R.string.meme_zoo_edit_sure)
                        ) { dialog, which -> dialog.dismiss() }
                    dialog.show()
                }
            }
        }
    }

    fun restorePurchase() {
        if (!BillingManager.isPaymentSupported()) {
            ToastUtil.show(
                mContext.getString(com.valmenix.module_base.R.string.rythmix_str_gp_connection_failed)
            )
            return
        }
        EventHelper.logEvent("Subscription_Click", hashMapOf(
            "entrance" to getBehaviorName(),
            "btn_name" to "restore",
            "type" to getPageType(),
            "SKU_id" to (mCurrentId?.id ?: ""),
            "trial_switch" to getFreeSwitch(),
            "commodity_type" to getCommodityMode(mCurrentId)
        ))
        // These flags make the product refresh skip redrawing and let the subscribedLiveData
        // observer treat the next result as this restore.
        notRefresh = true
        isClickRestore = true

        showLoading()
        // The full product list is reloaded as well, and restore feedback is handled in the
        // subscribedLiveData observer.
        mBillingViewModel!!.refreshBilling(refreshProductList = true)
    }

    //加载中的时候，触发dialog的显示
    fun startLoading() {
        if (PurchaseRepository.isDataPrepared()) {
            mBillingViewModel?.purchaseDialogLiveData?.postValue(true)
        }
    }

    // 1.订阅返回成功
    // 2.恢复成功
    fun observeViewModel() {
        // Every result hides the loading dialog first. A null or false result then stops without
        // any toast or UI change.
        mBillingViewModel!!.purchaseResultLiveData.observe(this) { isSuccess: Boolean? ->
            //支付成功的逻辑
            mBillingViewModel!!.purchaseDialogLiveData.postValue(false)
            if (isSuccess != true) return@observe

            ToastUtil.show(mContext.getString(com.valmenix.module_base.R.string.rythmix_toast_purchase_success))
            when (mTypeState) {
                // isUserBack is cleared before onBackPressed so that closing after a successful
                // purchase does not log a "close" event.
                TypeState.NORMAL_VIP -> {
                    isUserBack = false
                    onBackPressed()
                }
                TypeState.NORMAL_GUIDE -> {
                    initView()
                    updateBillingUI()
                }
                TypeState.IS_VIP -> {
                    initView()
                    updateBillingUI()
                }
                else -> {
                    initView()
                    updateBillingUI()
                }
            }
        }

        mBillingViewModel!!.subscribedLiveData.observe(this) { isSubscribed: Boolean? ->
            mBillingViewModel!!.purchaseDialogLiveData.postValue(false)
            //恢复支付的逻辑
            if (isSubscribed == true) {
                // Results that arrive without a user-started restore are ignored, apart from
                // hiding the loading dialog.
                if (isClickRestore) {
                    ToastUtil.show(mContext.getString(com.valmenix.module_base.R.string.rythmix_toast_restore_success))
                    if (mTypeState == TypeState.IS_VIP) {
                        initView()
                        updateBillingUI()
                    } else if (mTypeState != TypeState.IS_VIP) {
                        mTypeState = TypeState.IS_VIP
                        initView()
                        updateBillingUI()
                    }
                }
            } else if (isClickRestore && isSubscribed == false) {
                //点击了恢复订阅但没有订阅数据，提示没有可恢复的订阅
                ToastUtil.show(mContext.getString(com.valmenix.module_base.R.string.rythmix_toast_restore_empty))
                //没有订阅信息的处理
                val isPurchased = BillingManager.isPurchased()
                // After an empty restore, the state is recalculated from BillingManager, so a user
                // who has a purchase still becomes IS_VIP.
                val temp = if (isPurchased) {
                    TypeState.IS_VIP
                } else {
                    TypeState.NORMAL_VIP
                }
                if (mTypeState != temp) {
                    mTypeState = temp
                }
                //刷新界面
                initView()
                updateBillingUI()
            }
            // This is cleared after every result, so a later automatic subscription update does
            // not show restore toasts.
            isClickRestore = false
        }


        // 1.获取到商品信息
        mBillingViewModel!!.productsLiveData.observe(this) { skuDetails: List<SkuDetail?> ->
            if (skuDetails.isNotEmpty()) {
                // For from == 1, the product whose id matches the first configured VcmGoods
                // entry's commodityName becomes both mCurrentId and mSkuIdPromo; the other fields
                // are left untouched.
                if (mFrom == 1) {
                    //如果配置为空，直接返回
                    if (PurchaseRepository.getVcmGoodsList().isEmpty()) {
                        return@observe
                    }
                    //取配置的第一个商品作为当前商品
                    for (sku in skuDetails) {
                        if (sku == null) {
                            continue
                        }
                        val model: VcmGoodsModelResponse.VcmGoodsModel =
                            PurchaseRepository.getVcmGoodsList().get(0)
                        if (sku.id == model.commodityName) {
                            mCurrentId = sku
                            mSkuIdPromo = sku
                        }
                    }
                } else {
                    for (sku in skuDetails) {
                        // Here a null element would throw because of !!, unlike the from == 1
                        // loop, which skips nulls; ids not listed are ignored.
                        when (sku!!.id) {
                            "319_annually_subscription_v1" -> {
                                mSkuIdYear = sku
                            }
                            "319_annually_subscription_v2" -> {
                                mSkuIdYearV2 = sku
                            }
                            "319_weekly_subscription_v1" -> {
                                mSkuIdWeek = sku
                            }
                            "319_weekly_subscription_v2" -> {
                                mSkuIdWeekV2 = sku
                            }
                            "319_30_credits_v2" -> {
                                mSkuCredit30 = sku
                            }
                            "319_100_credits_v2" -> {
                                mSkuCredit100 = sku
                            }
                            "319_200_credits_v2" -> {
                                mSkuCredit200 = sku
                            }
                            "319_500_credits_v2" -> {
                                mSkuCredit500 = sku
                            }
                            "319_1200_credits_v2" -> {
                                mSkuCredit1200 = sku
                            }
                            "319_annually_subscription_freetrial" -> {
                                //免费体验
                                mSkuIdYearFree = sku
                            }
                            else -> {}
                        }
                    }
                }
            }

            // This still runs when the list is empty, so updateBillingUI must handle products that
            // are still null.
            if (!notRefresh) { //刷新界面
                updateBillingUI()
            }
        }

        // 2.Loading状态
        mBillingViewModel!!.purchaseDialogLiveData.observe(this) { display: Boolean ->
            if (isFinishing) return@observe
            // Callbacks that arrive while the activity is finishing are dropped, so the dialog is
            // not shown or dismissed on a closing screen.
            if (display) {
                showLoading()
            } else {
                dismissLoading()
            }
        }

        // 3.开始计费
        mBillingViewModel!!.startBilling()
    }
}
