/*
 * Shows a subscription offer above a card for the song currently loaded in the player, then hands
 * off to the player page. onCreate builds both parts: the card reads the player's current item and
 * switches playback to single-loop mode, and the offer part picks the annual and weekly SKUs from
 * BillingManager's list, preselects one, and wires purchase and restore. When SKUs are available,
 * onBillingListener is registered with BillingManager for the activity's lifetime and receives
 * purchase and restore results. A found subscription, the close icon and back all go through
 * go2PlayPage, which restores the saved play mode before navigating and finishing. Each step logs
 * an analytics event under one shared entrance name.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.playmode.PlayMode
import app.player.PlayState
import app.player.PlayerHolder
import app.playback.PlaybackQueue
import app.billing.BillingManager
import app.media2.ToastUtil
import app.pricing.PriceFormatter
import app.locale2.LocaleUtils
import app.kv.AppPrefs
import analytics2.EventHelper
import sku.SkuDetail

import com.priretro.ailab.module_billing.R
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valmenix.module_base.R as BaseR
import com.valmenix.module_res.R as ResR
import com.valmenix.zoo.base.config.AppConfigManager
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.base.widget.view.LoopScrollAvatar

import java.util.LinkedHashMap

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import me.wcy.music.service.PlayerController

/**
 * The route path is how ARouter callers reach this screen. No intent extras are read here, so the
 * card shows the player's current item rather than anything passed by the caller.
 */
@Route(path = "/subscription/first2Music")
class BillingFirst2MusicActivity : BaseActivity<BaseViewModel>() {
    private var layoutAvator: ConstraintLayout? = null
    private var avatar: LoopScrollAvatar? = null
    private var tvSubTips:TextView? = null
    private var tvSubHint:TextView? = null
    private var tvSubBtn: TextView? = null
    /**
     * The two offer cards. A card is set INVISIBLE when its SKU is missing from BillingManager's
     * list, so the layout keeps its space.
     */
    private var goodsAnnuallyView: BillingItemView? = null
    private var goodsWeeklyView: BillingItemView? = null

    private var tvWarningTips:TextView? = null

    /**
     * Set only by showSkuView when a matching SKU id is found. Null means that plan is not offered
     * on this screen.
     */
    private var yearSubSku: SkuDetail? = null
    private var weekSubSku: SkuDetail? = null

    /**
     * Id of the plan the buy button purchases. It is null until initSubView selects one, and stays
     * null when neither SKU was found.
     */
    private var curSelectedSkuId: String? = null

    private var ivClose: ImageView? = null
    private var ivTopBg: ImageView? = null
    private var ivMusicCover: ImageView? = null
    private var tvMusicTitle: TextView? = null
    private var tvMusicDesc: TextView? = null
    private var tvMusicAiCoverTag: TextView? = null
    private var ivPlayStatus:ImageView? = null
    /**
     * Internal rather than private so VinylSpaceMarginUpdater can change its margin after layout.
     */
    internal var spaceVinylRecordHelper:Space? = null

    /**
     * mediaId of the player's current song, read in initTopMusicCoverView and passed to the player
     * page. It stays null when no song is current.
     */
    private var curMediaId:String? = null

    /**
     * Resolved on first access and may be null. Every use below goes through a safe call, so a
     * missing controller only skips the playback work.
     */
    private val playerController: PlayerController? by lazy {
        PlayerHolder.getController()
    }

    // 进入页面前的播放模式，跳转播放页时恢复。
    private var lastPlayMode: PlayMode = PlayMode.LoopMode
    /**
     * Button label per SKU id, filled by showSkuView. A lookup with a null or unknown id misses,
     * and callers then fall back to str_continue.
     */
    private var btnTextMap:MutableMap<String?,String> = LinkedHashMap()

    private val onBillingListener = object : BillingClientListener {
        override fun onClientReady() {

        }

        override fun onPurchaseResult(resultCode: Int, isSuccess: Boolean, sku: String?, orderId: String?) {
            if (isSuccess) {
                // A successful purchase starts a restore with the consumption flag. This branch
                // leaves the loading indicator showing, while the failure branch and
                // onFetchPurchase dismiss it.
                BillingManager.restorePurchases(true)
                EventHelper.logEvent(
                    "Subscription_Success",
                    hashMapOf(
                        "entrance" to getBehaviorName(),
                        "type" to "subscribe",
                        "commodity_type" to getCommodityMode(curSelectedSkuId),
                        "SKU_id" to "${sku}",
                        "order_id" to "${orderId}",
                        "subscription_type" to "paydirectly",
                        "credit" to "0",
                    ),
                )
            } else {
                dismissLoading()
                EventHelper.logEvent(
                    "Subscription_Fail",
                    hashMapOf(
                        "entrance" to getBehaviorName(),
                        "type" to "subscribe",
                        "commodity_type" to getCommodityMode(curSelectedSkuId),
                        "SKU_id" to "${sku}",
                        "reason" to getPurchaseResultMessage(resultCode),
                        "subscription_type" to "paydirectly",
                        "credit" to "0",
                    ),
                )
            }
        }

        // If hasPurchasedSub is true, the user goes straight to the player page. Otherwise the
        // toast depends on BillingManager.isPurchased(): the restore-success text when it is true,
        // the restore-empty text when it is false.
        override fun onFetchPurchase(hasPurchasedSub: Boolean) {
            dismissLoading()
            if (hasPurchasedSub) {
                go2PlayPage()
            } else {
                if (BillingManager.isPurchased()) {
                    ToastUtil.show(
                        mContext.getString(
                            BaseR.string.rythmix_toast_restore_success
                        )
                    )
                } else {
                    ToastUtil.show(
                        mContext.getString(
                            BaseR.string.rythmix_toast_restore_empty
                        )
                    )
                }
            }
        }
    }

    /**
     * Turns a billing response code into the reason string for Subscription_Fail. Branches are
     * tried in order against BillingViewModel's constants, and a code that matches none gives
     * UNKNOWN.
     */
    private fun getPurchaseResultMessage(code: Int): String {
        return when (code) {
            BillingViewModel.serviceTimeoutCode -> "SERVICE_TIMEOUT"
            BillingViewModel.serviceFeatureNotSupportedCode -> "FEATURE_NOT_SUPPORTED"
            BillingViewModel.serviceDisconnectedCode -> "SERVICE_DISCONNECTED"
            BillingViewModel.userCanceledCode -> "USER_CANCELED"
            BillingViewModel.serviceUnavailableCode -> "SERVICE_UNAVAILABLE"
            BillingViewModel.billingUnavailableCode -> "BILLING_UNAVAILABLE"
            BillingViewModel.itemUnavailableCode -> "ITEM_UNAVAILABLE"
            BillingViewModel.developerErrorCode -> "DEVELOPER_ERROR"
            BillingViewModel.errorCode -> "ERROR"
            BillingViewModel.itemAlreadyOwnedCode -> "ITEM_ALREADY_OWNED"
            BillingViewModel.itemNotOwnedCode -> "ITEM_NOT_OWNED"
            else -> "UNKNOWN"
        }
    }

    /**
     * Shared exit for close, back and a found subscription. The play mode saved in
     * initTopMusicCoverView is restored first, so the player page does not inherit the single-loop
     * mode set on this screen.
     */
    private fun go2PlayPage() {
        // 恢复进入页面前的播放模式
        playerController?.setPlayMode(lastPlayMode)
        // FLAG_ACTIVITY_CLEAR_TOP reuses a player page already in the task and drops the
        // activities above it. The mediaId extra is null when no song was current.
        ARouter.getInstance()
            .build("/editor/player")
            .withString(PlaybackQueue.mediaKey, curMediaId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation()
        finish()
    }

    /**
     * Binds the offer views and wires selection, purchase and listener registration. It reads
     * BillingManager's SKU list synchronously, so the list must already be loaded when this runs.
     */
    private fun initSubView() {
        layoutAvator = findViewById(R.id.layoutAvatar)
        avatar = findViewById(R.id.avatar)

        goodsAnnuallyView = findViewById(R.id.goods_annually)
        goodsAnnuallyView?.adjustItemHeight()
        goodsWeeklyView = findViewById(R.id.goodsWeekly)
        goodsWeeklyView?.adjustItemHeight()

        tvSubBtn = findViewById(R.id.tvButton)
        tvSubHint = findViewById(R.id.tvSubHint)
        initTipsView()
        tvSubTips = findViewById(R.id.tvSubTips)
        tvSubTips?.setMovementMethod(ScrollingMovementMethod())
        // Runs the avatar loop only while the screen is resumed.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                avatar?.start()
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                avatar?.stop()
            }
        })

        // If billing is unsupported or the list is empty, the button only repeats the failure
        // toast. Returning here also skips the selection setup and the BillingManager listener
        // registration below.
        if (!BillingManager.isPaymentSupported() || BillingManager.getSkuDetailList().isEmpty()) {
            ToastUtil.show(mContext.getString(BaseR.string.rythmix_str_gp_connection_failed))
            tvSubBtn?.setOnClickListener {
                ToastUtil.show(mContext.getString(BaseR.string.rythmix_str_gp_connection_failed))
            }
            return
        }
        // Annual first, then weekly. Each call fills its SKU field, card and btnTextMap entry only
        // when that SKU id is in the list.
        showSkuView(true);
        showSkuView(false);
        // Annual is preselected when offered, and weekly only when annual is missing. Example: a
        // list holding only the weekly SKU leaves the annual card INVISIBLE and sets
        // curSelectedSkuId to the weekly id.
        if (yearSubSku != null) {
            curSelectedSkuId = yearSubSku?.id
            goodsAnnuallyView?.setSelect(true)
        } else {
            goodsAnnuallyView?.visibility= View.INVISIBLE;
        }
        if (weekSubSku != null) {
            if (yearSubSku == null) {
                curSelectedSkuId = weekSubSku?.id
                goodsWeeklyView?.setSelect(true)
            }
        } else {
            goodsWeeklyView?.visibility= View.INVISIBLE;
        }

        // Label for the preselected plan, or str_continue when the id is null or has no entry.
        tvSubBtn?.text = btnTextMap[curSelectedSkuId] ?: getString(ResR.string.str_continue)
        goodsAnnuallyView?.setOnClickListener {
            // Tapping the card that is already selected returns early, so no duplicate skuchange
            // event is logged.
            if (curSelectedSkuId == yearSubSku?.id) return@setOnClickListener
            curSelectedSkuId = yearSubSku?.id
            goodsAnnuallyView?.setSelect(true)
            goodsWeeklyView?.setSelect(false)
            tvSubBtn?.setText(btnTextMap[curSelectedSkuId] ?: getString(ResR.string.str_continue))
            logClick("skuchange")
        }
        goodsWeeklyView?.setOnClickListener {
            if (curSelectedSkuId == weekSubSku?.id) return@setOnClickListener
            curSelectedSkuId = weekSubSku?.id
            goodsWeeklyView?.setSelect(true)
            goodsAnnuallyView?.setSelect(false)
            tvSubBtn?.setText(btnTextMap[curSelectedSkuId] ?: getString(ResR.string.str_continue))
            logClick("skuchange")
        }

        tvSubBtn?.setOnClickListener {
            // Billing support is checked again at tap time, not only during setup. The empty-id
            // check is what makes the non-null assertion below hold.
            if (!BillingManager.isPaymentSupported() || curSelectedSkuId.isNullOrEmpty()) {
                ToastUtil.show(mContext.getString(BaseR.string.rythmix_str_gp_connection_failed))
                return@setOnClickListener
            }
            logClick("purchase")
            showLoading()
            // The loading indicator stays up until onBillingListener reports a result.
            BillingManager.pay(this, curSelectedSkuId!!, true)
        }

        // Ties the billing listener to the lifecycle. The observer is added while onCreate is
        // running, so it still receives ON_CREATE and registers, and ON_DESTROY removes it again.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                BillingManager.addListener(onBillingListener)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                BillingManager.removeListener(onBillingListener)
            }
        })

    }

    /**
     * Builds the footer with three clickable labels. Two open web pages in an external viewer, and
     * the third starts a restore.
     */
    private fun initTipsView() {
        tvWarningTips = findViewById(R.id.tvWarningTips)
        tvWarningTips?.setMovementMethod(LinkMovementMethod())
        val subTip:String = resources.getString(ResR.string.str_vip_bottom_tip_sub)
        val privacyTip:String = resources.getString(ResR.string.str_vip_bottom_tip_privacy)
        val restoreTip:String = resources.getString(ResR.string.str_restore)
        // Labels are joined with two spaces, a bar and two spaces. Example: labels of lengths 5, 7
        // and 7 start at offsets 0, 10 and 22.
        val joinString = """${subTip}  |  ${privacyTip}  |  ${restoreTip}"""
        val spannableString = SpannableString(joinString)
        // indexOf returns the first occurrence. If a label's text also appears earlier in the
        // joined string, its span lands on that earlier copy.
        val subTipIndex:Int = joinString.indexOf(subTip)
        val privacyTipIndex:Int = joinString.indexOf(privacyTip)
        val restoreTipIndex:Int = joinString.indexOf(restoreTip)
        // Each span sets its text color in updateDrawState after the superclass has applied the
        // default link styling.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The URL is first rewritten for the current locale. A failing startActivity, for
                // example when no app handles the view intent, is caught and shown as a toast.
                val url = updateLanguageInUrl("https://legal.example/web/h5template/e43a0acf-51ea-4ac1-bd37-641837551b67-language=en/dist/index.html");
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastUtil.show("No available applications to open the link.")
                }
                logClick("protocol")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40)
            }
        }, subTipIndex, subTipIndex + subTip.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = updateLanguageInUrl("https://legal.example/web/h5template/fc50d246-d291-4c5a-9c28-fb974fc3b471-language=en/dist/index.html")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastUtil.show("No available applications to open the link.")
                }
                logClick("protocol")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40)
            }
        }, privacyTipIndex, privacyTipIndex + privacyTip.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The restore label uses restorePurchase, the same path as any other restore on this
        // screen.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                restorePurchase()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40)
            }
        }, restoreTipIndex, restoreTipIndex + restoreTip.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvWarningTips?.text = spannableString
    }

    /**
     * Fills the song card from the player's current item and wires the playback controls. It also
     * switches the player to single-loop mode, which go2PlayPage later undoes.
     */
    private fun initTopMusicCoverView() {
        ivClose = findViewById(R.id.iv_close)
        ivTopBg = findViewById(R.id.iv_top_bg)
        ivMusicCover = findViewById(R.id.iv_music_cover)
        tvMusicTitle = findViewById(R.id.tv_music_title)
        tvMusicDesc = findViewById(R.id.tv_music_desc)
        tvMusicAiCoverTag = findViewById(R.id.tv_music_aicover_tag)
        ivPlayStatus = findViewById(R.id.iv_music_status)
        spaceVinylRecordHelper = findViewById(R.id.space_vinyl_record_helper)
        // The margin depends on the cover's measured width, so it is set in a one-shot pre-draw
        // callback after layout.
        ivMusicCover?.let {
            OneShotPreDrawListener.add(it, VinylSpaceMarginUpdater(it, this))
        }
        // Saved before the mode change below. Falls back to LoopMode when there is no controller
        // or no mode value.
        lastPlayMode = playerController?.playModeFlow()?.value ?: PlayMode.LoopMode
        playerController?.setPlayMode(PlayMode.SingleLoopMode)
        lifecycleScope.launch {
            // Reads the current song's value once, so the card does not follow later song changes.
            var samplePlayMediaId = playerController?.currentSongLiveData()?.value?.mediaId
            curMediaId = samplePlayMediaId
            if(samplePlayMediaId != null){
                var songInfo = PlaybackQueue.resolveSong(samplePlayMediaId)

                if(songInfo!=null) {
                    // coverLarge is preferred. cover is used when coverLarge is null or empty.
                    val coverUrl = if (songInfo.coverLarge.isNullOrEmpty()) {
                        songInfo.cover
                    } else {
                        songInfo.coverLarge
                    }
                    // The placeholder shows while Glide loads the cover, and it depends on whether
                    // the song is an AIMusicCover task.
                    val coverDefRes = if (songInfo.taskMode == "AIMusicCover") {
                        R.drawable.music_play_ai_cover_default
                    } else {
                        R.drawable.music_play_cover_default
                    }
                    ivTopBg?.let {
                        Glide.with(this@BillingFirst2MusicActivity).load(coverUrl).centerCrop().placeholder(coverDefRes).into(
                            it
                        )
                    }
                    ivMusicCover?.let {
                        Glide.with(this@BillingFirst2MusicActivity).load(coverUrl).centerCrop().placeholder(coverDefRes).into(
                            it
                        )
                    }
                    tvMusicTitle?.text = songInfo.title
                    // For AIMusicCover songs the tag replaces the description. INVISIBLE keeps the
                    // description's space so the layout does not shift.
                    if (songInfo.taskMode == "AIMusicCover") {
                        tvMusicAiCoverTag?.visibility = View.VISIBLE
                        tvMusicDesc?.visibility = View.INVISIBLE
                    } else {
                        tvMusicAiCoverTag?.visibility = View.GONE
                        tvMusicDesc?.visibility = View.VISIBLE
                        // Discover songs show description. Other songs show lyrics for
                        // generate_music_custom (empty text when null) or description otherwise,
                        // and AIImage2Song replaces either with a fixed label.
                        if (songInfo.from == "PLAY_FROM_DISCOVER") {
                            tvMusicDesc?.text = songInfo.description
                        } else {
                            if(songInfo.mode == "generate_music_custom"){
                                tvMusicDesc?.text = songInfo.lyrics?:""
                            }else{
                                tvMusicDesc?.text = songInfo.description
                            }
                            if(songInfo.taskMode == "AIImage2Song"){
                                tvMusicDesc?.text = Editable.Factory.getInstance().newEditable("[Image Model]")
                            }
                        }
                    }
                }
            }
            // Starts only after the song lookup above finishes, because it is launched from the
            // same coroutine. collectLatest cancels handling of a state when a newer one arrives.
            launch {
                playerController?.playStateFlow()?.collectLatest {
                    // Idle and Playing share one icon. Paused maps to the playing icon and Stopped
                    // to the loading icon.
                    var playStateRid = when (it) {
                        PlayState.Idle -> {
                            R.drawable.ic_music_sub_play_pause
                        }
                        PlayState.Stopped -> {
                            R.drawable.ic_music_sub_play_loading
                        }
                        PlayState.Playing -> {
                            R.drawable.ic_music_sub_play_pause
                        }
                        PlayState.Paused -> {
                            R.drawable.ic_music_sub_play_playing
                        }
                    }
                    ivPlayStatus?.let {
                        Glide.with(this@BillingFirst2MusicActivity).load(playStateRid).into(it)
                    }
                }
            }
        }
        ivPlayStatus?.setOnClickListener {
            playerController?.togglePlay()
        }
        ivClose?.setOnClickListener {
            go2PlayPage()
        }
    }

    private fun initView() {
        initTopMusicCoverView()

        initSubView()

        // Back goes to the player page instead of only closing this screen.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                go2PlayPage()
            }
        })
    }

    /**
     * Logs Subscription_Click with the button name and the current selection. A null selection is
     * logged with an empty SKU id and an empty commodity type.
     */
    private fun logClick(btnName: String) {
        EventHelper.logEvent(
            "Subscription_Click",
            hashMapOf(
                "entrance" to getBehaviorName(),
                "btn_name" to btnName,
                "SKU_id" to (curSelectedSkuId ?: ""),
                "type" to "subscribe",
                "trial_switch" to "off",
                "commodity_type" to getCommodityMode(curSelectedSkuId),
            ),
        )
    }

    /**
     * Checks billing support, then logs, shows loading and asks BillingManager for a restore. The
     * loading indicator is dismissed in onFetchPurchase.
     */
    private fun restorePurchase() {
        if (!BillingManager.isPaymentSupported()) {
            ToastUtil.show(mContext.getString(BaseR.string.rythmix_str_gp_connection_failed))
            return
        }
        logClick("restore")
        showLoading()
        BillingManager.restorePurchases(isConsumption = true)
    }

    /**
     * Finds the annual or weekly SKU in BillingManager's list, stores it, fills its card and
     * records its button label. An empty list or no matching id changes nothing.
     */
    private fun showSkuView(isAnnually:Boolean = true) {
        BillingManager.getSkuDetailList().takeIf { it.isNotEmpty() }?.let { skuList ->
            skuList.find {
                // 新版订阅走 319_*_v2 SKU，否则走 319_*_v1 SKU
                if (AppConfigManager.newSubscribe) {
                    // Exact id match. Which suffix is searched depends on
                    // AppConfigManager.newSubscribe at call time.
                    if(isAnnually)it.id == "319_annually_subscription_v2" else it.id == "319_weekly_subscription_v2"
                } else {
                    if(isAnnually)it.id == "319_annually_subscription_v1" else it.id == "319_weekly_subscription_v1"
                }
            }?.let { subSku ->
                val payData = PriceFormatter.buildSubscriptionDetail(subSku, isFirstInit = false, context = this)
                if(isAnnually) {
                    yearSubSku = subSku
                    // The annual card receives a formatted year-price string, built from
                    // payData.name and stored in payData's purchaseToken field.
                    payData.purchaseToken = getString(R.string.rythmix_str_billing_year_price, payData.name)
                    goodsAnnuallyView?.setData(payData, isYear = true)
                }else{
                    weekSubSku = subSku
                    goodsWeeklyView?.setData(payData, isYear = false)
                }
                // Button text is payData.errorMessage, or the str_continue string when that
                // is null.
                btnTextMap.put(subSku.id, payData.errorMessage?:getString(ResR.string.str_continue));
            }
        }
    }

    /**
     * 根据当前语言更新 URL 中的 language 参数
     * 如果 URL 中已有 language 参数，则替换它
     * 如果没有，则添加它
     *
     * @param url 原始 URL
     * @return 更新了 language 参数的 URL
     */
    private fun updateLanguageInUrl(url: String): String {
        // Only a zh_TW default locale gives zh-TW. Every other locale gives en.
        val currentLanguage = if (LocaleUtils.getDefaultLanguageCountry() == "zh_TW") "zh-TW" else "en";
        // Matches exactly two letters after language=. Example: language=en becomes language=zh-TW
        // under zh_TW. A URL that contains language= without two letters after it comes back
        // unchanged.
        val languageRegex = Regex("language=[a-zA-Z]{2}")

        return if (url.contains("language=")) {
            url.replace(languageRegex, "language=${currentLanguage}")
        } else {
            "${url}?language=${currentLanguage}"
        }
    }

    /**
     * Order matters here. The layout must be set before the insets listener looks up R.id.main,
     * and initView must run before the Subscription_Show log because it fills the SKU fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars. The insets listener below pads the root by the bar
        // sizes, and status bar icons use the light style.
        enableEdgeToEdge()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
        }
        setContentView(R.layout.activity_billing_first2_music)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Clears the KEY_FIRST_2_MUSIC_SUB preference each time this screen is created.
        AppPrefs.putBoolean("KEY_FIRST_2_MUSIC_SUB", false)

        EventHelper.logEvent(
            "Subscription_Enter",
            hashMapOf(
                "entrance" to getBehaviorName(),
                "type" to "subscribe",
            ),
        )
        initView()

        // Joins the offered ids with a comma. Example: both found gives annualId,weeklyId; only
        // weekly gives weeklyId; only annual gives annualId followed by a comma; none gives an
        // empty string.
        var skuIds = "${yearSubSku?.id?:""}";
        if(!skuIds.isNullOrEmpty()){
            skuIds = skuIds + ",";
        }
        skuIds = skuIds + "${weekSubSku?.id?:""}";
        EventHelper.logEvent(
            "Subscription_Show",
            hashMapOf(
                "entrance" to getBehaviorName(),
                "type" to "subscribe",
                "SKU_id" to skuIds,
            ),
        )
    }

    /**
     * Every analytics event from this screen uses this entrance value.
     */
    private fun getBehaviorName(): String = "result_active"

    /**
     * Maps a SKU id to the commodity_type value: credit, weekly or yearly. Null and unmatched ids
     * give an empty string.
     */
    private fun getCommodityMode(skuId: String?): String {
        return when (skuId) {
            null -> ""
            "319_200_credits_v2",
            "319_100_credits_v2",
            "319_1200_credits_v2",
            "319_30_credits_v2",
            "319_500_credits_v2",
                -> "credit"

            "319_weekly_subscription_v1", "319_weekly_subscription_v2" -> "weekly"

            "319_annually_subscription_freetrial", "319_annually_subscription_v1", "319_annually_subscription_v2" -> "yearly"
            else -> ""
        }
    }
}
