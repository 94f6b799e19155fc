/*
 * Runs a purchase page whose layout depends on mTypeState. NORMAL_VIP shows weekly and yearly
 * subscription cards with a looping video and a free-trial switch, IS_VIP shows credit pack items,
 * and ACTIVITY_VIP builds a single promo entry. initView binds views and registers listeners, and
 * onCreate logs an enter event and starts the player. The updateBillingUI override fills the cards
 * from inherited SKU details. The current choice lives in mCurrentId, switchFreeState and
 * hasOperateSwitchFree, which clickWeek, clickYear, changeFree, showNewSku and checkCreditStr read
 * and write, so the button label, hint and benefit text follow the selected SKU, and click
 * handlers log events built from the getter overrides.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.billing.BillingManager
import app.billing.PurchaseInfo
import goods.VcmGoodsManager
import app.locale2.LocaleUtils
import app.media2.ToastUtil
import app.pricing.PriceFormatter
import sku.SkuDetail
import statusbar.StatusBarHelper
import analytics2.EventHelper
import com.priretro.ailab.module_billing.R
import com.valmenix.module_res.R as ResR
import com.priretro.ailab.module_billing.googlepaylib.activity.ui.CreditItemView
import com.priretro.ailab.module_billing.googlepaylib.activity.ui.CreditView
import com.alibaba.android.arouter.facade.annotation.Route
import com.valmenix.zoo.base.config.AppConfigManager
import com.valmenix.zoo.base.widget.view.LoopScrollAvatar
import com.dordeno.mobile.component.utils.DensityUtils
import com.jallarix.support.ktx.dp
import com.jallarix.support.ktx.dpToPxFloat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every view registered with setOnClickListener(this) is routed to onClick, which matches the
 * clicked view by identity against the bound fields.
 */
@Route(path = "/subscription/home")
class BillingPaymentActivity : BasePaymentActivity(), View.OnClickListener {

    /**
     * Yearly card; its data comes from either the regular or the free-trial yearly SKU, depending
     * on showNewSku.
     */
    private lateinit var goodsAnnuallyView: BillingItemView
    /**
     * Weekly card; it is re-anchored under either layoutSwitchFree or layoutCancelTip whenever the
     * free-trial mode changes.
     */
    private lateinit var goodsWeeklyView: BillingItemView
    /**
     * Subscription and credit groups are shown or hidden together in initView, according to
     * mTypeState.
     */
    private lateinit var gpSub: Group
    private lateinit var gpCredit: Group
    private lateinit var tvButton: TextView


    /**
     * Saved by releasePlayer and read back by initializePlayer, so a rebuilt player resumes at the
     * same item, position and play state.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition = 0L
    private lateinit var playerView: PlayerView
    /**
     * Stays null unless mTypeState is NORMAL_VIP, and becomes null again after releasePlayer;
     * every lifecycle use checks for null first.
     */
    private var player: ExoPlayer? = null

    /**
     * Weekly price detail, built only in the NORMAL_VIP branch; clickWeek reads its errorMessage
     * as the button label.
     */
    private var goodsOnce: PurchaseInfo? = null
    /**
     * Yearly detail, rebuilt from either the free-trial or the regular yearly SKU by
     * updateBillingUI and changeFree; in ACTIVITY_VIP it holds the promo detail.
     */
    private var goodsAnnually: PurchaseInfo? = null
    private var goodsYearFree: PurchaseInfo? = null
    /**
     * Cleared and refilled with the promo entry on each ACTIVITY_VIP pass, so repeated updates
     * leave one entry.
     */
    private val mGoodsList: MutableList<PurchaseInfo> = mutableListOf()

    private lateinit var ivBack: AppCompatImageView
    private lateinit var tvWarningTips: TextView
    private lateinit var mCaptionLayout: ConstraintLayout
    private lateinit var avatar: LoopScrollAvatar
    private lateinit var layoutAvator: ConstraintLayout
    private lateinit var mCredit30: CreditItemView
    private lateinit var mCredit100: CreditItemView
    private lateinit var mCredit200: CreditItemView
    private lateinit var mCredit500: CreditItemView
    private lateinit var mCredit1200: CreditItemView
    private lateinit var viewBg: View
    private lateinit var layoutCancelTip: LinearLayout
    private lateinit var tvSubTips: TextView
    private lateinit var layoutSwitchFree: LinearLayout
    private lateinit var ivSwitchFree: ImageView
    /**
     * True when the free-trial yearly SKU is the active yearly option; the on/off icon and
     * getFreeSwitch both reflect it.
     */
    private var switchFreeState = false
    /**
     * Becomes true once the user taps the switch or the weekly card; from then on, showNewSku
     * returns switchFreeState instead of the config flags.
     */
    private var hasOperateSwitchFree = false

    private lateinit var creditView: CreditView
    private lateinit var tvSubHint: TextView

    private lateinit var mTvVipDes: TextView
    private lateinit var mRootView: ConstraintLayout

    private lateinit var mTvTitle: TextView

    /**
     * Limits Subscription_Show to one log per activity instance, even though updateBillingUI can
     * run more than once.
     */
    private var isReportEnterEvent = false

    /**
     * Lets initView run again without inflating the layout a second time; later calls only rebind
     * the fields to the existing views.
     */
    private var hasSetView = false

    /**
     * Binds every view, applies the visibility set for mTypeState, and wires all click handlers.
     * The entrance-specific styling runs last, so it overrides the defaults for the custom-voice
     * entrance.
     */
    override fun initView() {
        if(!hasSetView){
            setContentView(R.layout.activity_google_pay_layout)
            hasSetView = true
        }
        goodsAnnuallyView = findViewById(R.id.goods_annually)
        goodsWeeklyView = findViewById(R.id.goodsWeekly)
        gpSub = findViewById(R.id.gpSub)
        gpCredit = findViewById(R.id.gpCredit)
        tvButton = findViewById(R.id.tvButton)
        ivBack = findViewById(R.id.ivBack)
        tvWarningTips = findViewById(R.id.tvWarningTips)
        mCaptionLayout = findViewById(R.id.captionLayout)
        mTvVipDes = findViewById(R.id.tv_subtitle4)
        mRootView = findViewById(R.id.layoutContent)
        mTvTitle = findViewById(R.id.tvTitle)
        avatar = findViewById(R.id.avatar)
        tvSubHint = findViewById(R.id.tvSubHint)

        // The regex matches any ideograph in the U+4E00–U+9FFF block, so any CJK title gets 24sp;
        // the custom-voice branch below can still raise it to 26sp.
        if (containsTraditionalChinese(mTvTitle.text.toString())) {
            mTvTitle.textSize = 24f // 字体更大
        }

        mCredit30 = findViewById(R.id.itemPrice20)
        mCredit100 = findViewById(R.id.itemPrice100)
        mCredit200 = findViewById(R.id.itemPrice200)
        mCredit500 = findViewById(R.id.itemPrice500)
        mCredit1200 = findViewById(R.id.itemPrice1200)
        viewBg = findViewById(R.id.viewBg)
        layoutAvator = findViewById(R.id.layoutAvatar)
        layoutCancelTip = findViewById(R.id.layoutCancelTip)
        creditView = findViewById(R.id.creditView)
        playerView = findViewById(R.id.playerView)
        tvSubTips = findViewById(R.id.tvSubTips)
        layoutSwitchFree = findViewById(R.id.layoutSwitchFree)
        ivSwitchFree = findViewById(R.id.ivSwitchFree)
        // Lets a long subscription tip scroll inside its own TextView instead of growing the
        // layout.
        tvSubTips.movementMethod = ScrollingMovementMethod()
        // Starts the avatar scroll here, whether or not layoutAvator is later shown for this mode.
        avatar.start()

        // NORMAL_GUIDE only hides both cards and leaves the groups and the back button as the
        // layout defines them.
        if (mTypeState == Companion.TypeState.NORMAL_GUIDE) {
            goodsAnnuallyView.visibility = View.GONE
            goodsWeeklyView.visibility = View.GONE
        } else if (mTypeState == Companion.TypeState.NORMAL_VIP) {
            gpSub.visibility = View.VISIBLE
            gpCredit.visibility = View.GONE
            ivBack.visibility = View.VISIBLE
            layoutAvator.visibility = View.VISIBLE
            layoutCancelTip.visibility = View.VISIBLE
            creditView.visibility = View.GONE
            goodsAnnuallyView.setOnClickListener(this)
            goodsWeeklyView.setOnClickListener(this)
            // Moves the back button to the parent's end edge; IS_VIP below moves it to the start
            // edge instead.
            updateBackView(true)
        } else if (mTypeState == Companion.TypeState.IS_VIP) {
            // 显示 BG 布局
            mRootView.setBackgroundResource(R.drawable.icon_vague_bg)
            gpSub.visibility = View.GONE
            gpCredit.visibility = View.VISIBLE
            layoutAvator.visibility = View.GONE
            layoutCancelTip.visibility = View.GONE
            creditView.visibility = View.VISIBLE
            updateBackView(false)
        }

        tvButton.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        mCredit30.setOnClickListener(this)
        mCredit100.setOnClickListener(this)
        mCredit200.setOnClickListener(this)
        mCredit500.setOnClickListener(this)
        mCredit1200.setOnClickListener(this)
        // The toggle marks the choice as user-made, so showNewSku follows switchFreeState from now
        // on. changeFree then swaps the yearly SKU and may move the selection; checkCreditStr runs
        // after it so the benefit text matches the final mCurrentId.
        ivSwitchFree.setOnClickListener {
            hasOperateSwitchFree = true
            switchFreeState = !switchFreeState
            if (switchFreeState) {
                ivSwitchFree.setImageResource(R.drawable.icon_switch_free_on)
            } else {
                ivSwitchFree.setImageResource(R.drawable.icon_switch_free_off)
            }
            changeFree()
            checkCreditStr()

        }
        // Builds the clickable footer with the terms, privacy and restore links.
        initTipsView()

        // Applies to the custom-voice entrance in every mode: dark background, a fixed title at
        // 26sp, and 26dp side margins, written back through layoutParams so they take effect.
        if (mFrom == FROM_CUSTOM_VOICE) {

            findViewById<ConstraintLayout>(R.id.layoutContent).setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.rm_color_dark
                )
            )

            mTvTitle.textSize = 26f
            mTvTitle.text = "Customize AI Cover Voice"

            val params = mTvTitle.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = DensityUtils.dpToPxApp(26f).toInt()
            params.marginEnd = DensityUtils.dpToPxApp(26f).toInt()
            mTvTitle.layoutParams = params
        }

    }

    /**
     * Only the buy button pays with whatever is selected; the credit items select and pay in one
     * tap, and the cards only change the selection.
     */
    override fun onClick(v: View) {
        when (v) {
            tvButton -> {
                pay(mCurrentId)
            }

            ivBack -> {
                onBackPressed()
            }

            goodsWeeklyView -> {
                clickWeek()
            }

            goodsAnnuallyView -> {
                clickYear()
            }

            // A tap on a credit item that is not yet current selects it and calls pay with the
            // extra true argument; a second tap on the same item calls pay without it. Example:
            // with 100 current, tapping 30 sets mCurrentId to 30 and calls pay(30, true), then
            // tapping 30 again calls pay(30).
            mCredit30 -> {
                if (mCurrentId != mSkuCredit30 || mCurrentId == null) {
                    mCurrentId = mSkuCredit30
                    pay(mCurrentId, true)
                }else{
                    pay(mCurrentId)
                }
            }

            mCredit100 -> {
                if (mCurrentId != mSkuCredit100 || mCurrentId == null) {
                    mCurrentId = mSkuCredit100
                    pay(mCurrentId, true)
                }else{
                    pay(mCurrentId)
                }
            }

            mCredit200 -> {
                if (mCurrentId != mSkuCredit200 || mCurrentId == null) {
                    mCurrentId = mSkuCredit200
                    pay(mCurrentId, true)
                }else{
                    pay(mCurrentId)
                }
            }

            mCredit500 -> {
                if (mCurrentId != mSkuCredit500 || mCurrentId == null) {
                    mCurrentId = mSkuCredit500
                    pay(mCurrentId, true)
                }else{
                    pay(mCurrentId)
                }
            }

            mCredit1200 -> {
                if (mCurrentId != mSkuCredit1200 || mCurrentId == null) {
                    mCurrentId = mSkuCredit1200
                    pay(mCurrentId, true)
                }else{
                    pay(mCurrentId)
                }
            }
        }

    }

    /**
     * Logs Subscription_Enter with the entrance and page type, then builds the player, which
     * initializePlayer skips outside NORMAL_VIP.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyTo(window)
        EventHelper.logEvent("Subscription_Enter", hashMapOf("entrance" to getBehaviorName(),"type" to getPageType()))
        initializePlayer()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Pauses the looping video while the page is not in front; when the player is null nothing
     * happens.
     */
    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the video on return, and only if it is not already playing, so repeated resumes
        // don't restart it.
        if ((player != null) && !player!!.isPlaying) {
            player!!.play()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Releases the player after super.onDestroy, saving its position in the playback fields first.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun updateBillingUI() {
        // Seeds the switch from showNewSku; if the user has already toggled it, showNewSku returns
        // switchFreeState itself, so the value stays the same.
        switchFreeState = showNewSku()
        isUpgrade = false
        creditView.getFirstCreditInfo()
        // Starts the free-trial lookup on the IO dispatcher within the lifecycle scope; it is not
        // awaited, so the code below does not wait for it.
        lifecycleScope.launch(Dispatchers.IO) {
            freeTrialSuspendLambda()
        }
        // Collects the shown SKU ids for the show event, joined by commas. Example: year "a" and
        // week "b" give "a,b"; with year missing it is ",b", and in IS_VIP a missing 30 pack with
        // a present 100 pack gives ",<100 id>".
        var skuId = ""
        when (mTypeState) {


            Companion.TypeState.NORMAL_VIP -> {
                // The yearly card is preselected before any data arrives, so the yearly option is
                // highlighted by default.
                goodsAnnuallyView.setSelect(true)
                goodsWeeklyView.setSelect(false)
                if (year != null) skuId += year!!.skuId
                if (week != null) skuId = skuId + "," + week!!.skuId
                if (week != null) {
                    goodsOnce = PriceFormatter.buildSubscriptionDetail(week!!, false, this)
                    if (goodsOnce != null) {
                        goodsWeeklyView.setData(goodsOnce!!, isYear = false)
                    }
                }
                // In free-trial mode the switch row replaces the cancel tip, and the weekly card
                // is re-anchored under the switch before the free-trial yearly detail is loaded.
                if (showNewSku()) {
                    layoutSwitchFree.visibility = View.VISIBLE
                    layoutCancelTip.visibility = View.INVISIBLE
                    removeBottomToTopConstraint(goodsWeeklyView, mRootView)
                    addBottomToTopConstraint(goodsWeeklyView, layoutSwitchFree, mRootView)
                    if (mSkuIdYearFree != null) {
                        goodsAnnually = PriceFormatter.buildSubscriptionDetail(
                            mSkuIdYearFree!!,
                            false,
                            this
                        )
                        if (goodsAnnually != null) {
                            // The yearly price string is formatted from the detail's name and
                            // stored in its purchaseToken field before the object goes to setData.
                            goodsAnnually!!.purchaseToken = getString(
                                R.string.rythmix_str_billing_year_price,
                                goodsAnnually!!.name
                            )
                            goodsAnnuallyView.setData(goodsAnnually!!, isYear = true)
                            goodsAnnuallyView.setSelect(true)
                            // The button shows the detail's errorMessage when it is set, and the
                            // generic continue string otherwise.
                            tvButton.text = goodsAnnually!!.errorMessage
                                ?: getString(ResR.string.str_continue)
                        }
                        // The free-trial SKU becomes current even if no detail could be built from
                        // it.
                        mCurrentId = mSkuIdYearFree
                        goodsAnnuallyView.visibility = View.VISIBLE
                    } else {
                        goodsAnnuallyView.visibility = View.INVISIBLE
                    }
                } else {
                    // Without free-trial mode, the switch row stays visible only if the config
                    // allows the switch and the user has already touched it, for example after
                    // turning it off; otherwise the cancel tip takes its place.
                    if(!needShowFreeSwitch()){
                        layoutSwitchFree.visibility = View.GONE
                        layoutCancelTip.visibility = View.VISIBLE
                        removeBottomToTopConstraint(
                            goodsWeeklyView,
                            mRootView
                        )
                        addBottomToTopConstraint(
                            goodsWeeklyView,
                            layoutCancelTip,
                            mRootView
                        )
                    }else{
                        if(hasOperateSwitchFree){
                            layoutSwitchFree.visibility = View.VISIBLE
                            layoutCancelTip.visibility = View.INVISIBLE
                            removeBottomToTopConstraint(goodsWeeklyView, mRootView)
                            addBottomToTopConstraint(goodsWeeklyView, layoutSwitchFree, mRootView)
                        }else{
                            layoutSwitchFree.visibility = View.GONE
                            layoutCancelTip.visibility = View.VISIBLE
                            removeBottomToTopConstraint(
                                goodsWeeklyView,
                                mRootView
                            )
                            addBottomToTopConstraint(
                                goodsWeeklyView,
                                layoutCancelTip,
                                mRootView
                            )
                        }
                    }
                    // Same card fill as the free-trial path but from the regular yearly SKU; the
                    // card is made invisible rather than gone when that SKU is missing, so the
                    // layout keeps its space.
                    if (year != null) {
                        goodsAnnually = PriceFormatter.buildSubscriptionDetail(
                            year!!,
                            false,
                            this
                        )
                        if (goodsAnnually != null) {
                            goodsAnnually!!.purchaseToken = getString(
                                R.string.rythmix_str_billing_year_price,
                                goodsAnnually!!.name
                            )
                            goodsAnnuallyView.setData(
                                goodsAnnually!!,
                                isYear = true
                            )
                            goodsAnnuallyView.setSelect(true)
                            tvButton.text = goodsAnnually!!.errorMessage
                                ?: getString(ResR.string.str_continue)
                        }
                        mCurrentId = year
                        goodsAnnuallyView.visibility = View.VISIBLE
                    } else {
                        goodsAnnuallyView.visibility = View.INVISIBLE
                    }
                }
                // Called after mCurrentId is settled, because the hint depends on whether the
                // free-trial SKU is selected.
                updateSubHint()
            }

            Companion.TypeState.ACTIVITY_VIP -> {
                // Cleared first, so a repeated update does not add the promo entry twice.
                mGoodsList.clear()
                if (mSkuIdPromo != null) {
                    skuId += mSkuIdPromo!!.skuId
                }
                if (mSkuIdPromo != null) {
                    goodsAnnually =
                        PriceFormatter.buildSimpleSubscriptionDetail(mSkuIdPromo!!, false, this)
                    mGoodsList.add(goodsAnnually!!)
                    // The VCM discount is applied only when at least one VCM entry exists, and it
                    // always uses the first entry together with the current SKU.
                    if (goodsAnnually != null && VcmGoodsManager.vcmGoodsList.isNotEmpty()) {
                        PriceFormatter.applyVcmDiscount(
                            this,
                            goodsAnnually!!,
                            VcmGoodsManager.vcmGoodsList[0],
                            mCurrentId
                        )
                        tvButton.text = getString(ResR.string.str_continue)
                    }
                }
            }

            Companion.TypeState.IS_VIP -> {
                // Each credit item is filled only when its SKU detail is present; the 100 pack
                // alone passes true as the second argument to setData.
                if (mSkuCredit30 != null) {
                    mCredit30.setData(mSkuCredit30)
                    skuId += mSkuCredit30!!.skuId
                }
                if (mSkuCredit100 != null) {
                    mCredit100.setData(mSkuCredit100, true)
                    skuId += "," + mSkuCredit100!!.skuId
                }
                if (mSkuCredit200 != null) {
                    mCredit200.setData(mSkuCredit200)
                    skuId += "," + mSkuCredit200!!.skuId
                }
                if (mSkuCredit500 != null) {
                    mCredit500.setData(mSkuCredit500)
                    skuId += "," + mSkuCredit500!!.skuId
                }
                if (mSkuCredit1200 != null) {
                    mCredit1200.setData(mSkuCredit1200)
                    skuId += "," + mSkuCredit1200!!.skuId
                }
            }

            else -> {}
        }
        // The flag is set before logging, so later updateBillingUI calls skip the show event.
        if (!isReportEnterEvent) {
            isReportEnterEvent = true
            EventHelper.logEvent("Subscription_Show", hashMapOf(
                "entrance" to getBehaviorName(), "SKU_id" to skuId,"type" to getPageType()))
        }

        checkCreditStr()
    }

    /**
     * Shows the free-credit hint, formatted with AppConfigManager.freeCredit, only when free-trial
     * mode is on and the free-trial yearly SKU is current; every other case gets the standard
     * rules text.
     */
    private fun updateSubHint() {
        if (showNewSku()) {
            if (mCurrentId == mSkuIdYearFree) {
                tvSubHint.text =
                    getString(R.string.rythmix_str_week_or_free_tips, AppConfigManager.freeCredit.toString())
            } else {
                tvSubHint.text = getString(R.string.rythmix_proPage_shotRules)
            }
        } else {
            tvSubHint.text = getString(R.string.rythmix_proPage_shotRules)
        }
    }

    /**
     * Clones the live constraints, clears one horizontal side of the back button and pins the
     * other side to the parent with a 16dp margin. Clearing matters, because with both sides
     * constrained the button would sit centred between them.
     */
    private fun updateBackView(isNormalVip: Boolean) {
        val layoutContent = findViewById<ConstraintLayout>(R.id.layoutContent)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layoutContent)

        if (isNormalVip) {
            constraintSet.clear(R.id.ivBack, ConstraintSet.START)
            constraintSet.connect(
                R.id.ivBack,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                16.dp
            )
            constraintSet.applyTo(layoutContent)
        } else {
            constraintSet.clear(R.id.ivBack, ConstraintSet.END)
            constraintSet.connect(
                R.id.ivBack,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                16.dp
            )
            constraintSet.applyTo(layoutContent)
        }
    }

    /**
     * Joins the terms, privacy and restore labels with five-character separators and adds a
     * clickable span over each label. Each span is placed with indexOf, which returns the first
     * match in the joined text. Example: a 5-letter terms label spans 0 to 5, and privacy starts
     * at 10.
     */
    private fun initTipsView() {
        // A LinkMovementMethod is needed for the TextView to pass taps on to the ClickableSpan
        // handlers.
        tvWarningTips.movementMethod = LinkMovementMethod()
        val sub = resources.getString(ResR.string.str_vip_bottom_tip_sub)
        val privacy = resources.getString(ResR.string.str_vip_bottom_tip_privacy)
        val restore = resources.getString(ResR.string.str_restore)

        val builder = StringBuilder(sub)
        builder.append("  |  ")
        builder.append(privacy)
        builder.append("  |  ")
        builder.append(restore)
        val tipText = builder.toString()
        val tipTextSpan = SpannableString(tipText)
        val subStart = tipText.indexOf(sub)
        val subEnd = subStart + sub.length
        val privacyStart = tipText.indexOf(privacy)
        val restoreStart = tipText.indexOf(restore)

        tipTextSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The link goes through updateLanguageInUrl before opening. If no app can handle
                // the VIEW intent, the exception is caught and a toast is shown.
                val uri = Uri.parse(updateLanguageInUrl("https://h5.app.example/web/h5template/e43a0acf-51ea-4ac1-bd37-641837551b67-language=en/dist/index.html"))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    ToastUtil.showToast("No available applications to open the link.")
                }
                // Logged as "protocol" whether or not a browser opened; the privacy span below
                // logs the same button name.
                EventHelper.logEvent(
                    "Subscription_Click", hashMapOf(
                        "entrance" to getBehaviorName(),
                        "btn_name" to "protocol",
                        "type" to getPageType(),
                        "SKU_id" to (mCurrentId?.skuId ?: ""),
                        "trial_switch" to getFreeSwitch(),
                        "commodity_type" to getCommodityMode(mCurrentId)
                    )
                )
            }

            // Calling super first keeps the default link styling such as the underline, and only
            // the colour is replaced.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40) // 设置文本颜色
            }
        }, subStart, subEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tipTextSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val uri = Uri.parse(updateLanguageInUrl("https://h5.app.example/web/h5template/fc50d246-d291-4c5a-9c28-fb974fc3b471-language=en/dist/index.html"))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    ToastUtil.showToast("No available applications to open the link.")
                }
                EventHelper.logEvent(
                    "Subscription_Click", hashMapOf(
                        "entrance" to getBehaviorName(),
                        "btn_name" to "protocol",
                        "type" to getPageType(),
                        "SKU_id" to (mCurrentId?.skuId ?: ""),
                        "trial_switch" to getFreeSwitch(),
                        "commodity_type" to getCommodityMode(mCurrentId)
                    )
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40) // 设置文本颜色
            }
        }, privacyStart, privacyStart + privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tipTextSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The restore link calls the inherited restorePurchase and logs no click event.
                restorePurchase()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40) // 设置文本颜色
            }
        }, restoreStart, restoreStart + restore.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvWarningTips.text = tipTextSpan
    }

    /**
     * Re-applies the switch-row or cancel-tip layout and rebuilds the yearly card from the
     * free-trial or regular yearly SKU, then moves the selection to match. In free-trial mode a
     * weekly selection goes through clickYear, and a regular yearly selection becomes the
     * free-trial SKU. Outside that mode, a free-trial selection reverts to the regular yearly SKU.
     * Example: week selected and the switch turned on, so clickYear selects the free-trial year
     * and logs skuchange.
     */
    private fun changeFree() {
         if (showNewSku()) {
            layoutSwitchFree.visibility = View.VISIBLE;
            layoutCancelTip.visibility = View.INVISIBLE;
            removeBottomToTopConstraint(goodsWeeklyView, mRootView)
            addBottomToTopConstraint(goodsWeeklyView, layoutSwitchFree, mRootView)

            if (mSkuIdYearFree != null) {
                goodsAnnually = PriceFormatter.buildSubscriptionDetail(
                    mSkuIdYearFree!!,
                    false,
                    this
                )
                if (goodsAnnually != null) {
                    goodsAnnually!!.purchaseToken = getString(
                        R.string.rythmix_str_billing_year_price,
                        goodsAnnually!!.name
                    )
                    goodsAnnuallyView.setData(goodsAnnually!!, isYear = true)
                    tvButton.text = goodsAnnually!!.errorMessage
                        ?: getString(ResR.string.str_continue)
                }
                goodsAnnuallyView.visibility = View.VISIBLE

                // Calls clickYear instead of assigning, so the card highlight, button label and
                // click event are updated too.
                if (mCurrentId == week) {
                    this.clickYear()
                } else if (mCurrentId == year) {
                    mCurrentId = mSkuIdYearFree
                }
            } else {
                goodsAnnuallyView.visibility = View.INVISIBLE
            }
        } else {
            // Same three-way layout choice as in updateBillingUI: config off, user already
            // toggled, or the untouched default.
            if (!needShowFreeSwitch()){
                layoutSwitchFree.visibility = View.GONE;
                layoutCancelTip.visibility = View.VISIBLE;
                removeBottomToTopConstraint(goodsWeeklyView, mRootView)
                addBottomToTopConstraint(goodsWeeklyView, layoutCancelTip, mRootView)
            } else if (hasOperateSwitchFree) {
                layoutSwitchFree.visibility = View.VISIBLE;
                layoutCancelTip.visibility = View.INVISIBLE;
                removeBottomToTopConstraint(goodsWeeklyView, mRootView)
                addBottomToTopConstraint(goodsWeeklyView, layoutSwitchFree, mRootView)
            } else {
                layoutSwitchFree.visibility = View.GONE;
                layoutCancelTip.visibility = View.VISIBLE;
                removeBottomToTopConstraint(goodsWeeklyView, mRootView)
                addBottomToTopConstraint(goodsWeeklyView, layoutCancelTip, mRootView)
            }

            if (year != null) {
                goodsAnnually = PriceFormatter.buildSubscriptionDetail(
                    year!!,
                    false,
                    this
                )
                if (goodsAnnually != null) {
                    goodsAnnually!!.purchaseToken = getString(
                        R.string.rythmix_str_billing_year_price,
                        goodsAnnually!!.name
                    )
                    goodsAnnuallyView.setData(goodsAnnually!!, isYear = true)
                    tvButton.text = goodsAnnually!!.errorMessage
                        ?: getString(ResR.string.str_continue)
                }
                // Only a free-trial selection is moved; weekly and regular yearly selections are
                // left as they are.
                if (mCurrentId == mSkuIdYearFree) {
                    mCurrentId = year
                }
                goodsAnnuallyView.visibility = View.VISIBLE
            } else {
                goodsAnnuallyView.visibility = View.INVISIBLE
            }
        }
        // Runs last, because the hint depends on the mCurrentId chosen above.
        updateSubHint()
    }

    /**
     * Does nothing when the weekly SKU is already current. Otherwise it forces the switch off and
     * marks it as user-operated, so showNewSku returns false from then on, and it selects the
     * weekly card.
     */
    private fun clickWeek() {
        if (mCurrentId != week || mCurrentId == null) {
            hasOperateSwitchFree = true
            switchFreeState = false
            ivSwitchFree.setImageResource(R.drawable.icon_switch_free_off)
            mCurrentId = week
            goodsAnnuallyView.setSelect(false)
            goodsWeeklyView.setSelect(true)
            // The guide entrance always shows the buy-now label; other entrances use the weekly
            // detail's errorMessage or the continue text.
            if(mFrom == FROM_GUIDE){
                tvButton.text = getString(R.string.rythmix_proPage_buynow)
            }else{
                tvButton.text = goodsOnce?.errorMessage
                    ?: getString(ResR.string.str_continue)
            }
            checkCreditStr()
            EventHelper.logEvent(
                "Subscription_Click", hashMapOf(
                    "entrance" to getBehaviorName(),
                    "btn_name" to "skuchange",
                    "SKU_id" to (mCurrentId?.skuId ?: ""),
                    "type" to getPageType(),
                    "trial_switch" to getFreeSwitch(),
                    "commodity_type" to getCommodityMode(mCurrentId)
                )
            )
            // With the switch now off, changeFree turns the yearly card back into the regular
            // yearly SKU while the weekly selection stays.
            changeFree()
            updateSubHint()
        }
    }

    /**
     * Picks the free-trial or the regular yearly SKU according to switchFreeState. Each branch
     * runs only if that SKU is not already current, and then it updates the highlight, the button
     * label, the benefit text and the hint, and logs skuchange.
     */
    private fun clickYear() {
        if (switchFreeState) {
            if (mCurrentId != mSkuIdYearFree || mCurrentId == null) {
                mCurrentId = mSkuIdYearFree
                goodsAnnuallyView.setSelect(true)
                goodsWeeklyView.setSelect(false)
                if(mFrom == FROM_GUIDE){
                    tvButton.text = getString(R.string.rythmix_proPage_buynow)
                }else{
                    tvButton.text = goodsAnnually?.errorMessage
                        ?: getString(ResR.string.str_continue)
                }
                checkCreditStr()
                EventHelper.logEvent(
                    "Subscription_Click", hashMapOf(
                        "entrance" to getBehaviorName(),
                        "btn_name" to "skuchange",
                        "SKU_id" to (mCurrentId?.skuId ?: ""),
                        "type" to getPageType(),
                        "trial_switch" to getFreeSwitch(),
                        "commodity_type" to getCommodityMode(mCurrentId)
                    )
                )
                updateSubHint()
            }
        } else {
            if (mCurrentId != year || mCurrentId == null) {
                mCurrentId = year
                goodsAnnuallyView.setSelect(true)
                goodsWeeklyView.setSelect(false)
                if(mFrom == FROM_GUIDE){
                    tvButton.text = getString(R.string.rythmix_proPage_buynow)
                }else{
                    tvButton.text = goodsAnnually?.errorMessage
                        ?: getString(ResR.string.str_continue)
                }
                checkCreditStr()
                EventHelper.logEvent(
                    "Subscription_Click", hashMapOf(
                        "entrance" to getBehaviorName(),
                        "btn_name" to "skuchange",
                        "SKU_id" to (mCurrentId?.skuId ?: ""),
                        "type" to getPageType(),
                        "trial_switch" to getFreeSwitch(),
                        "commodity_type" to getCommodityMode(mCurrentId)
                    )
                )
                updateSubHint()
            }
        }
    }


    /**
     * Sets the benefit text by comparing mCurrentId with the inherited SKU fields. The year and
     * week format strings each get a different fixed number for their two variants. Any other
     * selection, such as a credit pack or null, leaves the text unchanged.
     */
    private fun checkCreditStr() {
        if (mCurrentId == mSkuIdYearFree || mCurrentId == mSkuIdYear) {
            mTvVipDes.setText(
                mContext.getString(
                    ResR.string.rythmix_proPage_benefit_3_year,
                    500
                )
            )
        } else if (mCurrentId == mSkuIdYearV2) {
            mTvVipDes.setText(
                mContext.getString(
                    ResR.string.rythmix_proPage_benefit_3_year,
                    200
                )
            )
        } else if (mCurrentId == mSkuIdWeek) {
            mTvVipDes.setText(
                mContext.getString(
                    ResR.string.rythmix_proPage_benefit_3_week,
                    50
                )
            )
        } else if (mCurrentId == mSkuIdWeekV2) {
            mTvVipDes.setText(
                mContext.getString(
                    ResR.string.rythmix_proPage_benefit_3_week,
                    20
                )
            )
        }
    }

    /**
     * Builds the player only for NORMAL_VIP; any other mode hides the view and leaves player null.
     * The bundled raw video loops forever and seeks to the saved item and position before prepare.
     */
    private fun initializePlayer() {
        playerView = findViewById(R.id.playerView)
        if (mTypeState != Companion.TypeState.NORMAL_VIP) {
            playerView.visibility = View.GONE
            return
        }
        player = ExoPlayer.Builder(this).build()
        playerView.player = player
        // The raw resource id is put into a rawresource URI, which the media item resolves to the
        // packaged video.
        val mediaItem = MediaItem.fromUri(Uri.parse("rawresource:///" + R.raw.billing))
        player!!.setMediaItem(mediaItem)
        player!!.playWhenReady = playWhenReady
        player!!.repeatMode = Player.REPEAT_MODE_ALL
        player!!.seekTo(currentWindow, playbackPosition)
        player!!.prepare()
    }

    /**
     * Saves the position, item index and playWhenReady before release, then nulls the field so
     * onPause and onResume skip it.
     */
    private fun releasePlayer() {
        if (player != null) {
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentMediaItemIndex
            playWhenReady = player!!.playWhenReady
            player!!.release()
            player = null
        }
    }

    /**
     * Sets the view's top to the target's bottom and assigns the layoutParams back, which requests
     * a new layout; the constraintLayout argument is not read.
     */
    private fun addBottomToTopConstraint(
        view: View,
        targetView: View,
        constraintLayout: ConstraintLayout
    ) {
        // 获取视图的布局参数
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // 设置顶部约束到底部
        params.topToBottom = targetView.id
        view.layoutParams = params
    }

    /**
     * Setting UNSET removes the top-to-bottom link; callers then add a new one at once.
     */
    private fun removeBottomToTopConstraint(view: View, constraintLayout: ConstraintLayout) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // 移除顶部到底部的约束
        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
        view.layoutParams = params
    }

    /**
     * Cancels a running fade-out before starting the fade-in, then moves the caption and title in
     * over 300ms.
     */
    private fun startAni() {
        val h = DensityUtils.dpToPxApp(30f)

        if (animatorEnd != null && animatorEnd?.isRunning == true) {
            animatorEnd?.cancel()
        }
        animateHeight(layoutAvator, 0f, 1f, 300, false)
        translateY(mCaptionLayout, 30f, dpToPxFloat(0f))
        translateY(mTvTitle, 30f, dpToPxFloat(0f))
    }

    /**
     * Mirror of startAni: cancels a running fade-in, fades the avatar layout out, and moves the
     * caption and title out.
     */
    private fun endAni() {
        val h = DensityUtils.dpToPxApp(30f)
        if (animatorStart != null && animatorStart?.isRunning == true) {
            animatorStart?.cancel()
        }
        animateHeight(layoutAvator, 1f, 0f, 300, true)
        translateY(mCaptionLayout, 0f, dpToPxFloat(30f))
        translateY(mTvTitle, 0f, dpToPxFloat(30f))
    }

    /**
     * Animates translationY from startY to endY over 300ms at a constant speed.
     */
    private fun translateY(view: View, startY: Float, endY: Float) {
        val animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * The latest fade-in and fade-out animators are kept so the opposite direction can cancel one
     * that is still running.
     */
    private var animatorStart: ValueAnimator? = null
    private var animatorEnd: ValueAnimator? = null
    /**
     * Despite its name, it animates the view's alpha between the two values. A new animator is
     * made on every call and stored in animatorEnd or animatorStart according to isEnd.
     */
    private fun animateHeight(
        view: View, startHeight: Float, endHeight: Float,
        duration: Long, isEnd: Boolean
    ) {
        ValueAnimator.ofFloat(startHeight, endHeight)
        val valueAnimator: ValueAnimator
        if (isEnd) {
            valueAnimator = ValueAnimator.ofFloat(startHeight, endHeight)
            animatorEnd = valueAnimator;
        } else {
            valueAnimator = ValueAnimator.ofFloat(startHeight, endHeight)
            animatorStart = valueAnimator;
        }
        valueAnimator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float
            // 更新视图透明度
            view.alpha = animatedValue
        }

        // 监听动画结束事件
        valueAnimator.addListener(object : Animator.AnimatorListener {
            // Shows the layout at the start of either direction, so a fade-in starting from
            // invisible can be seen.
            override fun onAnimationStart(animation: Animator) {
                // 动画开始时调用
                layoutAvator.visibility = View.VISIBLE
            }

            // Cancelling an animator also fires onAnimationEnd, so a cancelled fade-out still
            // hides the layout; startAni cancels before starting, so its onAnimationStart shows it
            // again.
            override fun onAnimationEnd(animation: Animator) {
                if (isEnd) {
                    layoutAvator.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        valueAnimator.duration = duration
        valueAnimator.start()
    }

    /**
     * Returns false when a free-trial yearly SKU exists whose built detail has zero or fewer days.
     * Otherwise it returns the config flag for the entrance, with unknown entrances falling back
     * to defaultFunction.
     */
    private fun needShowFreeSwitch(): Boolean {
        if (mSkuIdYearFree != null && PriceFormatter.buildSubscriptionDetail(checkNotNull(mSkuIdYearFree), false, this).days <= 0) {
            return false
        }
        return when (mFrom) {
            FROM_FUNCTION -> AppConfigManager.defaultFunction
            FROM_GUIDE -> AppConfigManager.guide
            FROM_DESCRIBE -> AppConfigManager.prireTro
            FROM_LYRICS -> AppConfigManager.prireTro
            FROM_SETTING -> AppConfigManager.defaultFunction
            FROM_AI_COVER -> AppConfigManager.aiCover
            FROM_CUSTOM_VOICE -> AppConfigManager.defaultFunction
            FROM_IMAGE -> AppConfigManager.prireTro
            FROM_HOME_CHECK -> AppConfigManager.defaultFunction
            FROM_AI_SPILT -> AppConfigManager.defaultFunction
            FROM_AI_CREDIT_POP -> AppConfigManager.defaultFunction
            FROM_AI_TEMPLATE -> AppConfigManager.defaultFunction
            FROM_TEMPLATE_CREDIT -> AppConfigManager.defaultFunction
            else -> AppConfigManager.defaultFunction
        }
    }

    /**
     * Same rule as needShowFreeSwitch, except that once the user has touched the switch or the
     * weekly card, switchFreeState decides.
     */
    private fun showNewSku(): Boolean {
        if(hasOperateSwitchFree){
            return switchFreeState
        }
        if (mSkuIdYearFree != null && PriceFormatter.buildSubscriptionDetail(checkNotNull(mSkuIdYearFree), false, this).days <= 0) {
            return false
        }
        return when (mFrom) {
            FROM_FUNCTION -> AppConfigManager.defaultFunction
            FROM_GUIDE -> AppConfigManager.guide
            FROM_DESCRIBE -> AppConfigManager.prireTro
            FROM_LYRICS -> AppConfigManager.prireTro
            FROM_SETTING -> AppConfigManager.defaultFunction
            FROM_AI_COVER -> AppConfigManager.aiCover
            FROM_CUSTOM_VOICE -> AppConfigManager.defaultFunction
            FROM_IMAGE -> AppConfigManager.prireTro
            FROM_HOME_CHECK -> AppConfigManager.defaultFunction
            FROM_AI_SPILT -> AppConfigManager.defaultFunction
            FROM_AI_CREDIT_POP -> AppConfigManager.defaultFunction
            FROM_AI_TEMPLATE -> AppConfigManager.defaultFunction
            FROM_TEMPLATE_CREDIT -> AppConfigManager.defaultFunction
            else -> AppConfigManager.defaultFunction
        }
    }

    /**
     * Entrance label sent as "entrance" in every event. Unknown values report "home", the same as
     * FROM_FUNCTION.
     */
    override fun getBehaviorName(): String {
        return when (mFrom) {
            FROM_FUNCTION -> "home"
            FROM_GUIDE -> "newuserguide"
            FROM_DESCRIBE -> "describe_createsong"
            FROM_LYRICS -> "lyrics_createsong"
            FROM_SETTING -> "setting"
            FROM_AI_COVER -> "aicover"
            FROM_CUSTOM_VOICE -> "custom_voice"
            FROM_IMAGE -> "image_createsong"
            FROM_HOME_CHECK -> "launchvippage"
            FROM_AI_SPILT -> "music_split"
            FROM_AI_CREDIT_POP -> "credit_popup"
            FROM_AI_TEMPLATE -> "template"
            FROM_TEMPLATE_CREDIT -> "template_credit"
            else -> "home"
        }
    }

    /**
     * Reported as "trial_switch" in click events.
     */
    override fun getFreeSwitch(): String {
        return if(switchFreeState){
            "on"
        }else{
            "off"
        }
    }

    /**
     * Maps the known SKU ids to "credit", "yearly" or "weekly"; a null detail or an unlisted id
     * gives an empty string.
     */
    override fun getCommodityMode(skuDetail: SkuDetail?): String {
        return when(skuDetail?.skuId){
            "319_100_credits_v2" -> "credit"
            "319_500_credits_v2" -> "credit"
            "319_1200_credits_v2" -> "credit"
            "319_30_credits_v2" -> "credit"
            "319_200_credits_v2" -> "credit"
            "319_annually_subscription_v2","319_annually_subscription_freetrial","319_annually_subscription_v1" -> "yearly"
            "319_weekly_subscription_v2","319_weekly_subscription_v1" -> "weekly"
            else ->""
        }
    }

    /**
     * A completed purchase makes events report the credit page type; otherwise they report the
     * subscribe type.
     */
    override fun getPageType(): String {
        return if(BillingManager.isPurchased()) "credit" else "subscribe"
    }

    override fun getVipStatus(): String {
        return if(BillingManager.isPurchased()) "1" else "0"
    }

    /**
     * The deep-link check is skipped only when mFrom equals 2.
     */
    override fun needCheckDeepLink(): Boolean {
        return mFrom != 2
    }

    /**
     * Uses "zh-TW" only when the default locale is exactly zh_TW, and "en" otherwise. An existing
     * two-letter language parameter is replaced wherever the regex matches. Without one,
     * "?language=" is appended. Example: a URL with "language=en" under zh_TW becomes
     * "language=zh-TW".
     */
    fun updateLanguageInUrl(url: String): String {
        val language = if(LocaleUtils.getDefaultLanguageCountry() == "zh_TW") "zh-TW" else "en"
        val languageRegex = "language=[a-zA-Z]{2}".toRegex()

        return if (url.contains("language=")) {
            // 替换已有的 language 参数
            languageRegex.replace(url, "language=${language}")
        } else {
            // 添加 language 参数
            "$url?language=${language}"
        }
    }

    /**
     * Returns true for any character in the U+4E00–U+9FFF ideograph block, whether simplified or
     * traditional.
     */
    private fun containsTraditionalChinese(text: String): Boolean {
        val chineseRegex = "[\\u4E00-\\u9FFF]".toRegex()
        return chineseRegex.containsMatchIn(text)
    }
}
