/*
 * Runs the home screen: a four-page ViewPager2 with a custom tab bar, a mini player bar, a credit
 * view, a contact icon built from banner config, and a template entry. It also polls the server
 * for background song and cover creation tasks. onCreate binds views, sets listeners and attaches
 * observers to MusicPlayViewModel. It then starts one-off requests for task lists, banners, goods
 * and pending orders, and a second later decides between the subscription page and the template
 * dialog. Task state lives in the view model: loadingLive starts or stops two coroutine loops that
 * poll every 10 seconds, and each poll result rewrites selectedIdsLive, selectedGroupIdsLive,
 * pageTitleLive and loadingLive. Push bundles, local broadcasts and onNewIntent feed the same
 * dealPushEvent and task paths, while SharedPreferences and AppPrefs keep the first-use time, the
 * last page and one-time dialog flags.
 */
package com.priretro.ailab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Outline
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.priretro.ailab.aicover.AiCoverFragment
import com.priretro.ailab.creation.child.DesFragment
import com.priretro.ailab.creation.child.LyricFragment
import com.priretro.ailab.dialog.BillingCreditDialog
import com.priretro.ailab.dialog.BillingUpgradeDialog
import com.priretro.ailab.dialog.TemplateDialog
import com.priretro.ailab.discover.DiscoverFragment
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.ui.CreditView
import com.priretro.ailab.module_billing.googlepaylib.bean.PurchaseBean
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.priretro.ailab.module_billing.googlepaylib.listener.ConsumeReportListener
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.valmenix.module_develop.DevelopView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.blurview.BlurView
import com.valmenix.zoo.base.mediasource.MediaSourceProxy
import com.valmenix.zoo.base.model.BannerConfig
import com.valmenix.zoo.base.model.CoverTaskResponse
import com.valmenix.zoo.base.model.SongResponseInfoForCode
import com.valmenix.zoo.base.model.TaskListCoverResponse
import com.valmenix.zoo.base.model.TaskListResponse
import com.valmenix.zoo.base.model.TaskResponseList
import com.valmenix.zoo.base.support.ApkInfoProvider
import com.valmenix.zoo.base.support.AppStateModel
import com.valmenix.zoo.base.todo.TODOParamModel
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.config.AppConfigManager
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.mobile.component.utils.SizeUtils
import com.dordeno.mobile.component.utils.runtime.AppRuntime
import com.jallarix.support.ktx.DensityUtils
import com.jallarix.support.ktx.isVisible
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.playmode.TrackingInfo
import app.billing.BillingManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.edit.CreateSongFragment
import app.database.AppDatabases
import billingapi.BillingErrorTransformer
import app.player3.MusicPlayViewModel
import songlibrary.SongLibraryFragment
import app.locale2.LocaleUtils
import app.playback.PlaybackQueue
import app.player.PlayState
import app.kv.AppPrefs
import route.RouteManagerApi
import app.play.source.SelectionStore
import statusbar.StatusBarHelper
import app.settings.SubscribePreferences
import app.media2.ToastUtil
import app.media2.fromSongInfo
import app.song.api.SongApiRepository
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter
import analytics2.EventHelper
import session.UserSession

/**
 * Registered with ARouter under /editor/home. The viewModel property below is filled in onCreate
 * through ViewModelProvider, and every observer and post in this class goes through that instance.
 */
@Route(path = "/editor/home")
class HomeActivity : BaseActivity<MusicPlayViewModel>() {

    /**
     * Assigned in onCreate after initView and initListener. Every use goes through ?., so a call
     * that runs while it is still null does nothing instead of throwing.
     */
    var viewModel: MusicPlayViewModel? = null

    lateinit var mIvSongCover: ImageView
    lateinit var ivCover: ImageView
    private lateinit var ivSetting: ImageView
    private lateinit var ivPlayState: ImageView
    lateinit var tvSongName: TextView
    lateinit var mTvSongTitle: TextView

    private lateinit var mViewCredit: CreditView

    lateinit var mViewPager: ViewPager2
    private lateinit var mTabLayout: TabLayout
    lateinit var mClAnim: ConstraintLayout

    private lateinit var layoutPlay: RelativeLayout
    private var layoutPlayBlur: BlurView? = null
    private lateinit var layoutBg: View
    lateinit var mGpLoadingJob: Group

    private lateinit var mIvLoading: ImageView

    /**
     * Stays true until the first onPause. postBillingCheckAction offers the subscription page only
     * while it is true, so a check that runs after the activity has paused goes to the template
     * path instead.
     */
    private var firstIn: Boolean = true

    /**
     * Mirrors the last value that loadingLive delivered to mTaskObserver.
     */
    private var hasCreateJob: Boolean = false

    lateinit var mIvAnim: ImageView
    lateinit var mIvAnimBg: ImageView
    lateinit var ivContact: ImageView
    private lateinit var lottieView: LottieAnimationView

    // 定义协程作用域和任务对象
    var mScope: CoroutineScope = MainScope()
    /**
     * Song-result polling loop. startTask leaves it alone while it is active, so one loop runs at
     * a time; stopTask and onDestroy cancel it and set it to null.
     */
    private var mJob: Job? = null
    /**
     * Cover-result polling loop, kept by startCoverTask and stopCoverTask in the same way as mJob.
     */
    private var mCoverJob: Job? = null

    /**
     * Failure counter shared by song and cover polling. Network errors and unsuccessful responses
     * add one, and successful responses that carry data reset it to 0. Once it passes 2, loading
     * is posted false. Example: failures 1 and 2 leave polling running; the third makes it 3,
     * which is greater than 2, so postLoading(false) stops both loops through mTaskObserver.
     */
    private var mTimeOutCount = 0

    var mIvCreateBg: BlurView? = null//正在创作背景

    private var loadingJobBlur: BlurView? = null
    /**
     * Each of these three flags guards a one-time BlurView setup, so repeated calls to blurClAnim,
     * blurLoadingJob or blurPlayView set up their view only on the first call.
     */
    private var loadingJobBlured = false
    private var clAnimBlured = false
    private var layoutTitle: LinearLayoutCompat? = null
    private lateinit var layoutTemplate: ConstraintLayout

    private var playViewBlured = false

    /**
     * Holds the RECEIVER_PUSH_NOTIFY receiver created in registerReceiver.
     */
    private var receiver: MyBroadcastReceiver? = null

    /**
     * Each showCreditDialog or showUpgradeDialog call replaces these with a newly built dialog.
     */
    var creditDialog: BillingCreditDialog? = null
    var upgradeDialog: BillingUpgradeDialog? = null

    /**
     * Set when checkBillingGo opens the subscription page. It stops that page from opening a
     * second time and makes the purchased-or-paused branch of postBillingCheckAction return
     * without template handling.
     */
    var hasShowBilling = false
    /**
     * Index into SelectionStore items, chosen by updateMainLogo. The contact click checks it
     * against the current list size before using it.
     */
    var currentContactIndex = 0

    val billingKey: String = "billing_check_key"

    /**
     * Runs only when the develop function is on. It casts the decor view to ViewGroup and adds a
     * DevelopView only if that view is a FrameLayout, because FrameLayout.LayoutParams fit only a
     * FrameLayout parent. The view sits centred vertically at the end edge with 10dp end and top
     * margins.
     */
    private fun addDevelopView() {
        if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            val contentView = this.window.decorView as ViewGroup
            if (contentView is FrameLayout) {
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                lp.marginEnd = DensityUtils.dp(10F)
                lp.topMargin = DensityUtils.dp(10F)
                val developView = DevelopView(this)
                developView.layoutParams = lp
                contentView.addView(developView)
            }
        }
    }

    /**
     * Blurs the ivCreateJob panel once; called when the show animation of mClAnim ends.
     */
    private fun blurClAnim(){
        if (!clAnimBlured) {
            blurView(R.id.ivCreateJob)
            clAnimBlured = true
        }
    }
    private fun blurLoadingJob(){
        if (!loadingJobBlured) {
            blurView(R.id.loadingJobBlur)
            loadingJobBlured = true
        }
    }
    private fun blurPlayView() {
        if (!playViewBlured) {
            blurView(R.id.layoutPlayBlur)
            playViewBlured = true
        }
    }

    /**
     * Sets up the tab bar BlurView over the content root with radius 20, drawing the window
     * background first. Unlike blurView it adds no rounded outline and has no once-only flag;
     * initView calls it.
     */
    private fun blurTabView(){
        val decorView = window.decorView
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after after blur is applied.
        val windowBackground = decorView.background
        val blurView = findViewById<BlurView>(R.id.tabLayoutBlur)
        blurView.setupWith(rootView)
            .setBlurBackground(windowBackground)
            .setBlurRadius(20f)
    }

    /**
     * Shared setup for the rounded blur panels: a 12dp outline, clipping to that outline, then a
     * radius-20 blur of android.R.id.content drawn over the window background. The ?. chain skips
     * setup when the id is not found in the layout.
     */
    private fun blurView(id: Int) {
        val decorView = window.decorView
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after after blur is applied.
        val windowBackground = decorView.background
        val blurView = findViewById<BlurView>(id)
        // 设置圆角
        val radius = SizeUtils.dpToPx(12f) // 圆角半径: 12dp
        blurView?.outlineProvider = RoundedOutlineProvider(radius.toFloat())
        // Without clipToOutline the rounded outline would only shape the view's shadow; with it
        // the blurred content is cut to the 12dp corners.
        blurView?.clipToOutline = true
        blurView?.setupWith(rootView)?.setBlurBackground(windowBackground)?.setBlurRadius(20f)
    }

    /**
     * Reacts to loadingLive. With true, it starts the song poll only if selectedIdsLive holds ids
     * and the cover poll only if selectedGroupIdsLive holds ids; with false, it cancels both.
     * Separately, a non-null pageTitleLive hides mClAnim, shows the loading group and blurs it
     * once, while a null title hides the group. It is attached with observeForever, so it also
     * runs while the activity is stopped, and onDestroy removes it.
     */
    private val mTaskObserver = Observer<Boolean> {
        hasCreateJob = it
        if (it) {
            //开始请求列表
            val taskIds = viewModel?.selectedIdsLive?.value
            if (!taskIds.isNullOrEmpty()) {
                startTask()
            }
            val coverTaskIds = viewModel?.selectedGroupIdsLive?.value
            if (!coverTaskIds.isNullOrEmpty()) {
                startCoverTask()
            }
        } else {
            stopTask()
            stopCoverTask()
        }
        val pageTitle = viewModel?.pageTitleLive?.value
        if (pageTitle != null) {
            if (mClAnim.isVisible) {
                mClAnim.visibility = View.GONE
            }
            mGpLoadingJob.visibility = View.VISIBLE
            blurLoadingJob()
        } else {
            mGpLoadingJob.visibility = View.GONE
        }


    }

    /**
     * Order matters here. setContentView must come before initView binds the lateinit views, and
     * initListener uses those views. viewModel must be assigned before its observers and
     * initViewModel, because they all go through viewModel?. and would be skipped if it were still
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.applyImmersive(window)


        setContentView(R.layout.activity_home)


        initView()

        initListener()

        addDevelopView();

        viewModel = ViewModelProvider(this).get(MusicPlayViewModel::class.java)
        // 将 mTaskObserver 添加到 viewModel 的 getHasTaskLive() 中
        viewModel?.loadingLive?.observeForever(mTaskObserver)
        // A true value shows the credit view, the contact icon and the template entry; false or
        // null hides all three. onPageSelected sets the same views visible for pages other than 3,
        // so whichever runs last decides what is shown.
        viewModel?.editableLive?.observeForever {
            val isDown = it == true
            if (isDown) {
                mViewCredit.visibility = View.VISIBLE
                ivContact.visibility = View.VISIBLE
                layoutTemplate.visibility = View.VISIBLE
            } else {
                mViewCredit.visibility = View.GONE
                ivContact.visibility = View.GONE
                layoutTemplate.visibility = View.GONE
            }
        }
        initViewModel()
        viewModel?.restoreLastPlay();
        // Reads the usage days on IO because getUsageDay reads SharedPreferences, and only logs
        // which range applies. Days above 30 take the first branch, 22 to 30 the second, and 0 to
        // 21 the third; a negative count, from a clock set earlier than the stored time, matches
        // none.
        mScope.launch(Dispatchers.IO) {
            val TAG = "XY_BILLING_TAG"
            //初始化
            val days = getUsageDay()
            when {
                days > 30 -> {
                    Log.d(TAG, "使用大于30天功能已退化，开始维持流程")
                }

                days > 21 -> {
                    Log.d(TAG, "使用大于三周功能强制引导订阅，开始维持流程")
                }

                days >= 0 -> {
                    Log.d(TAG, "使用小于三周提高返回界面拉起强制订阅频次，开始维持流程")
                }
            }
        }
        // The flag is written before the report starts, so pending orders are reported only on the
        // first onCreate that finds MKV_KEY_USE_TEMPLATE_TIP false. A successful consume reloads
        // the credit view; a failure changes nothing.
        if (!AppPrefs.getBoolean("MKV_KEY_USE_TEMPLATE_TIP", false)) {
            AppPrefs.putBoolean("MKV_KEY_USE_TEMPLATE_TIP", true)
            BillingOrderReporter.reportPendingOrders(object : ConsumeReportListener {
                override fun onConsumeSuccess() {
                    mViewCredit.getFirstCreditInfo()
                }

                override fun onConsumeFailure() {
                }

            })
        }
        // 判断进入来源
        if (fromPushIntent()) {
            // The push check comes first, so a push launch logs from=push even for a new user.
            EventHelper.logEvent("HomePage_Enter", hashMapOf("from" to "push"))
        } else {
            if (AppStateModel.isNewUser()) {
                EventHelper.logEvent("HomePage_Enter", hashMapOf("from" to "newuser"))
            } else {
                EventHelper.logEvent("HomePage_Enter", hashMapOf("from" to "default"))
            }
        }

        // The no-argument fetchSongList returns at once on push launches.
        fetchSongList()
        checkScoreDialog()

        // A credit reload two seconds after creation, on top of the one in onResume.
        mViewCredit.postDelayed({
            mViewCredit.getFirstCreditInfo()
        }, 2000L)
        // Clears any pending flag left on the current song, so the play button does not start as
        // the loading image.
        PlaybackQueue.currentSongInfo?.isPending = false
        // Five startup requests follow. Each subscribes without keeping its Disposable, and the
        // results are handled on the main thread whenever they arrive.
        requestTaskList()
        requestAiCoverTaskList()
        queryRightList()
        getBanner()
        recordTime()
        // CUSTOM_TODO reposts the permission tip and handles any pending deep link;
        // TASK_CREATE_NOTIFY adds a new song task. onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(customReceiver, IntentFilter("CUSTOM_TODO"))
        LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver, IntentFilter("TASK_CREATE_NOTIFY"))
        viewModel?.postPermissionTip()
        // Paired with removeListener in onDestroy.
        BillingManager.addListener(onBillingListener)
        registerReceiver()
        // New users get template handling at once. postBillingCheck below can run dealTemplateShow
        // again a second later, and the KEY_SHOW_TEMPLATE_DIALOG flag set by showTemplateDialog
        // makes later automatic attempts return early.
        if (AppStateModel.isNewUser()) {
            dealTemplateShow();
        }
        postBillingCheck();
    }

    /**
     * Posting on mViewPager runs the check on the main thread after one second.
     */
    private fun postBillingCheck() {
        mViewPager.postDelayed({ postBillingCheckAction() }, 1000L)
    }

    /**
     * If nothing is purchased and this is still the first entry: a push launch or a pending deep
     * link goes to template or push handling, and anything else goes to checkBillingGo. If
     * something is purchased, or the activity has paused since, template handling runs unless the
     * subscription page has already been opened. Example: a paying user who launches normally
     * reaches dealTemplateShow and then dealAutoTemplateDialog(0).
     */
    private fun postBillingCheckAction() {
        if (!BillingManager.isPurchased() && firstIn) {
            if (fromPushIntent() || !MediaSourceProxy.deepLinkCode.isNullOrEmpty()) {
                dealTemplateShow();
            } else {
                checkBillingGo();
            }
        } else {
            if (hasShowBilling) {
                return
            }
            dealTemplateShow();
        }
    }

    /**
     * Opens /subscription/home with request code 24605 at most once per activity instance, and
     * only when AppRuntime.isEnabled(1) is false and nothing is purchased. When that page returns,
     * onActivityResult runs dealTemplateShow after 200 ms. In every other case template handling
     * runs at once.
     */
    private fun checkBillingGo() {
        if (!AppRuntime.isEnabled(1) && !BillingManager.isPurchased() && !hasShowBilling) {
            hasShowBilling = true
            ARouter.getInstance()
                .build("/subscription/home")
                .withInt("from", BasePaymentActivity.FROM_HOME_CHECK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this@HomeActivity, 24605)
        } else {
            dealTemplateShow();
        }
    }


    /**
     * Gives a rounded rectangle that covers the whole view at the given pixel radius; a null
     * Outline is left alone.
     */
    class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline?) {
            if (outline != null) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }

    /**
     * Skipped on push launches. On IO it loads every stored song into PlaybackQueue.songList,
     * waits two seconds, then refreshes the player bar on the main thread with the current value
     * of playStateFlow.
     */
    private fun fetchSongList() {
        if (fromPushIntent()) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val songInfo = AppDatabases.songDatabase.songInfoDao().getSongList()
            PlaybackQueue.songList = songInfo
            Thread.sleep(2000L)
            withContext(Dispatchers.Main) {
                updateUi(viewModel?.playerController?.playStateFlow()?.value)
            }
        }
    }


    /**
     * Requests the banner config for the current zone and app language, passing 1 and "21" as
     * given. Errors are only printed; a success goes to onBannerConfig.
     */
    private fun getBanner() {
        SongApiRepository.getBannerConfig(RouteManagerApi.getZoneCode(), LocaleUtils.getAppLanguage(), 1, "21")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: BannerConfig ->
                onBannerConfig(result)
            }) { t: Throwable ->
                t.printStackTrace()
            }.isDisposed
    }

    /**
     * Each banner becomes one TrackingInfo. bigPicUrl from the extendInfo JSON becomes the
     * campaign, url from the eventContent JSON becomes the source, the first mediaCode entry
     * becomes the term, and configUrl becomes the medium. The contact click opens the source and
     * logs the term, and updateMainLogo loads the medium as the icon. A failed or empty response
     * leaves SelectionStore as it was.
     */
    private  fun onBannerConfig(result: BannerConfig) {
        if (result.success && !result.data.isNullOrEmpty()) {

            val selectionInfoList: MutableList<TrackingInfo> =
                java.util.ArrayList<TrackingInfo>()
            for (bannerItem in result.data) {
                val info = TrackingInfo()
                val jsonObjectStyle = JSONObject(bannerItem.extendInfo)
                if (jsonObjectStyle.has("bigPicUrl")) {
                    info.setCampaign(jsonObjectStyle.getString("bigPicUrl"))
                }
                val jsonObjectAction = JSONObject(bannerItem.eventContent)
                if (jsonObjectAction.has("url")) {
                    info.setSource(jsonObjectAction.getString("url"))
                }
                if (jsonObjectAction.has("mediaCode")) {
                    val itemJsonArray = jsonObjectAction.getJSONArray("mediaCode")
                    // An empty mediaCode array leaves the term unset, so clicking that item logs
                    // no events.
                    if (itemJsonArray.length() > 0) {
                        val mediaCode = itemJsonArray.getString(0)
                        info.setTerm(mediaCode)
                    }
                }
                info.setMedium(bannerItem.configUrl)

                selectionInfoList.add(info)
            }
            // The new list is stored before updateMainLogo reads its size, and only then is
            // CUSTOM_CONTACT_LIST_UPDATE broadcast locally.
            SelectionStore.setItems(selectionInfoList)
            updateMainLogo()
            LocalBroadcastManager.getInstance(this@HomeActivity)
                .sendBroadcast(Intent("CUSTOM_CONTACT_LIST_UPDATE"))
        }
    }

    /**
     * Returns when the bundle has no "extras" string. Otherwise it parses on IO: the code comes
     * from key "a" through getTodoCode and the parameters from key "p". Any parse error, including
     * a missing "p", is printed and the push is dropped. The event itself is handled back on the
     * main thread.
     */
    private fun dealPush(bundle: Bundle) {
        val todoJsonStr = bundle.getString("extras") ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val jsonTodo = JSONObject(todoJsonStr)
                val todoCode: Int = getTodoCode(jsonTodo)
                val todoParamModel = TODOParamModel(
                    todoCode,
                    jsonTodo.getString("p").toString()
                )
                withContext(Dispatchers.Main) {
                    dealPushEvent(todoParamModel)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null model returns. Otherwise markPlaying runs first, then the code picks the action.
     * postProgress values become pages through the progressLive observer: 11001 opens page 1;
     * 11002 opens page 0, posts queue index 2 and tries template dialog type 1; 11003 opens page 2
     * with ttid and groupCode; 11004 opens page 1 with song id ttid; 11005 refetches businessId
     * with refresh on; 11006 opens the template dialog from push.
     */
    fun dealPushEvent(model: TODOParamModel?) {
        model?:return
        viewModel?.markPlaying()
        when (model.mTODOCode) {
            11001 -> {
                viewModel?.postProgress(1)
            }

            11002 -> {
                viewModel?.postProgress(0)
                viewModel?.postQueueIndex(2)
                dealAutoTemplateDialog(1)
            }

            11003 -> {
                viewModel?.postProgress(2)
                viewModel?.postMediaInfo(
                    model.getTodoParamValue("ttid"),
                    model.getTodoParamValue("groupCode")
                )
            }

            11004 -> {
                viewModel?.postProgress(1)
                viewModel?.postSongId(model.getTodoParamValue("ttid"))
            }

            11005 -> {
                fetchSongList(model.getTodoParamValue("businessId"), true, false, true)
            }

            11006 -> {
                showTemplateDialog("push")
            }

            else -> {

            }
        }
    }

    /**
     * Reads "a" as an int, and if that fails or gives 0, parses its string form. Both failures
     * leave 0, which no branch of dealPushEvent handles, so a model with a missing or non-numeric
     * "a" only triggers markPlaying.
     */
    fun getTodoCode(jsonTodo: JSONObject): Int {
        var todoCode = try {
            jsonTodo.getInt("a")
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }
        if (todoCode == 0) {
            try {
                todoCode = jsonTodo.getString("a").toInt()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return todoCode
    }

    fun hideGroupWithScaleAnimation() {
        // Only alpha is animated, over 500 ms. The end callback hides the group and resets alpha
        // and scale to 1, so the next show starts from known values.
        mClAnim.animate().alpha(0f).setDuration(500L).setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mClAnim.visibility = View.GONE
                    mClAnim.alpha = 1f
                    mClAnim.scaleX = 1f
                    mClAnim.scaleY = 1f
                }
            }).start()
    }

    fun showGroupWithScaleAnimation() {
        // Starts invisible at zero scale, then grows and fades in over 100 ms. When it ends, the
        // animated drawable loads into mIvAnim and the panel blur is set up once.
        mClAnim.alpha = 0f
        mClAnim.scaleX = 0f
        mClAnim.scaleY = 0f
        mClAnim.visibility = View.VISIBLE
        mClAnim.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(100L)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mClAnim.alpha = 1f
                    mClAnim.scaleX = 1f
                    mClAnim.scaleY = 1f
                    Glide.with(mContext).load(R.drawable.icon_song_show_anim).into(mIvAnim)
                    blurClAnim()
                }
            }).start()
    }


    // 请求任务结果
    private fun getResultTask(taskRequest: List<String>) {
        // Called from the polling coroutine on IO. The request runs on the io scheduler and its
        // result is handled on the main thread. Every error counts toward mTimeOutCount, and the
        // third failure in a row posts loading false, which stops both loops.
        SongApiRepository
            .getTaskResults(taskRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: TaskResponseList ->
                onTaskResultList(result)
            }) { t: Throwable ->
                mTimeOutCount++
                if (mTimeOutCount > 2) {
                    viewModel?.postLoading(false)
                }
                t.printStackTrace()
            }.isDisposed
    }

    /**
     * A success with empty data returns without touching the counter. For each task: state 1 is
     * skipped; state 2 fetches the song, removes its id and logs the result; state 3 deletes the
     * local record, clears the page title if it names this task, removes the id and shows a toast.
     * Other states are ignored. Example: ids {A,B}; A reaches 2, so {B} is posted and loading
     * stays on; B reaches 3 on a later poll, so {} is posted with postLoading(false).
     */
    private  fun onTaskResultList(result: TaskResponseList) {
        if (result.success) {
            if (result.data.isNullOrEmpty()) {
                return
            }
            //接口成功
            mTimeOutCount = 0
            //处理结果
            for (task in result.data) {
                //0-新建，1-创建中，2-创建成功，3-创建失败
                if (task.taskState == 1) {
                    continue
                } else if (task.taskState == 2) {
                    fetchSongList(task.businessId, true)
                    // A copy of the set is changed and posted back, so the LiveData gets a new
                    // value instead of having its current set modified.
                    val ids = viewModel?.selectedIdsLive?.value?.toMutableSet() ?: mutableSetOf()
                    // 移除已完成的任务
                    if (ids.isNotEmpty()) {
                        ids.remove(task.businessId)
                    }
                    if (ids.isEmpty()) {
                        viewModel?.postLoading(false)
                    }
                    viewModel?.postSelectedIds(ids)
                    val ttid: String = task.businessId ?: ""
                    EventHelper.logEvent(
                        "Rythmix_CreateSong_Result",
                        hashMapOf("bussiness_id" to ttid)
                    )
                } else if (task.taskState == 3) {
                    // MainScope() builds a new scope that no lifecycle cancels, so the delete can
                    // continue after the activity is destroyed.
                    MainScope().launch(Dispatchers.IO) {
                        //删除这条记录
                        SongDeleter(task.businessId, this@HomeActivity).delete()
                    }
                    val pageTitle = viewModel?.pageTitleLive?.value
                    if (pageTitle == task.businessId) {
                        viewModel?.postTitle(null)
                        //当前页面正在创作结束显示列表
                        mGpLoadingJob.visibility = View.GONE
                    }
                    val ids = viewModel?.selectedIdsLive?.value?.toMutableSet() ?: mutableSetOf()
                    // 移除失败的任务
                    if (ids.isNotEmpty()) {
                        ids.remove(task.businessId)
                    }
                    if (ids.isEmpty()) {
                        viewModel?.postLoading(false)
                    }
                    viewModel?.postSelectedIds(ids)
                    ToastUtil.show(mContext.getString(R.string.rythmix_creat_fail))
                }
            }
        } else {
            mTimeOutCount++
            if (mTimeOutCount > 2) {
                viewModel?.postLoading(false)
            }
        }
    }

    // 请求任务结果
    private fun getCoverResultTask(task: String) {
        // Queries one cover task id and counts errors toward the same three-failure cutoff as
        // getResultTask.
        SongApiRepository
            .queryCoverTaskResult(task)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: CoverTaskResponse ->
                onCoverTaskResponse(result, task)
            }) { t: Throwable ->
                mTimeOutCount++
                if (mTimeOutCount > 2) {
                    viewModel?.postLoading(false)
                }
                t.printStackTrace()
            }.isDisposed
    }

    /**
     * With success and data: an empty engineCode with a fileUrl counts as finished (log, fetch
     * with notify on, clear cover ids), and an empty engineCode without a fileUrl changes nothing.
     * A non-empty engineCode counts as failed: log it, delete the record, clear the title, hide
     * the loading group, clear ids and show a toast. Success without data fails the same way but
     * removes only this id. Unsuccessful responses log and count toward the cutoff.
     */
    private  fun onCoverTaskResponse(result: CoverTaskResponse, task: String) {
        if (result.success) {
            //接口成功
            if (result.data != null) {
                val song = result.data
                mTimeOutCount = 0
                if (song?.engineCode.isNullOrEmpty()) {
                    if (!song?.fileUrl.isNullOrEmpty()) {
                        recordTaskResult(true, task)
                        fetchSongList(song?.businessId!!, true, true, false)
                        val ids = viewModel?.selectedGroupIdsLive?.value?.toMutableSet() ?: mutableSetOf()
                        // Clears every cover id, not only this one; the cover poll asks about the
                        // first id of the set only.
                        if (ids.isNotEmpty()) {
                            ids.clear()
                        }
                        if (ids.isEmpty()) {
                            viewModel?.postLoading(false)
                        }
                        viewModel?.postSelectedGroupIds(ids)
                    }
                } else {
                    recordTaskResult(false, task, song?.engineCode ?: "-1")
                    //任务失败
                    MainScope().launch(Dispatchers.IO) {
                        SongDeleter(task, this@HomeActivity).delete()
                    }
                    viewModel?.postTitle(null)
                    //当前页面正在创作结束显示列表
                    mGpLoadingJob.visibility = View.GONE
                    val ids = viewModel?.selectedGroupIdsLive?.value?.toMutableSet() ?: mutableSetOf()
                    if (ids.isNotEmpty()) {
                        ids.clear()
                    }
                    if (ids.isEmpty()) {
                        viewModel?.postLoading(false)
                    }
                    viewModel?.postSelectedGroupIds(ids)
                    ToastUtil.show(mContext.getString(R.string.rythmix_creat_fail))
                }
            } else {
                // Code 10902002 returns with nothing changed, so the task stays tracked and is
                // queried again on the next poll.
                if (result.code == 10902002) {
                    return
                }
                recordTaskResult(false, task, result.code.toString())
                //任务失败
                MainScope().launch(Dispatchers.IO) {
                    SongDeleter(task, this@HomeActivity).delete()
                }
                viewModel?.postTitle(null)
                //当前页面正在创作结束显示列表
                mGpLoadingJob.visibility = View.GONE
                val ids = viewModel?.selectedGroupIdsLive?.value?.toMutableSet() ?: mutableSetOf()
                // 移除失败的任务
                if (ids.isNotEmpty()) {
                    ids.remove(task)
                }
                if (ids.isEmpty()) {
                    viewModel?.postLoading(false)
                }
                viewModel?.postSelectedGroupIds(ids)
                ToastUtil.show(mContext.getString(R.string.rythmix_creat_fail))
            }
        } else {
            recordTaskResult(false, task, result.code.toString())
            mTimeOutCount++
            if (mTimeOutCount > 2) {
                viewModel?.postLoading(false)
            }
        }
    }

    // 请求任务列表
    private fun requestAiCoverTaskList() {
        // One-off load of the cover task list; errors are only printed.
        SongApiRepository
            .queryCoverTaskList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: TaskListCoverResponse ->
                onAiCoverTaskList(result)
            }) { t: Throwable ->
                t.printStackTrace()
            }.isDisposed
    }

    /**
     * Collects every AIMusicCover id into selectedGroupIdsLive. A cover with taskState 0 becomes
     * the page title and turns loading on, while AIMusicSplit tasks are deleted locally.
     * postLoading here overwrites whatever onTaskList posted, so whichever of the two list
     * responses arrives last decides loadingLive. A failed or empty response changes nothing.
     */
    private fun onAiCoverTaskList(result: TaskListCoverResponse) {
        if (result.success && !result.data.isNullOrEmpty()) {
            var isContent = false;
            val ids = mutableSetOf<String>()
            for (task in result.data) {
                if (task.taskMode == "AIMusicCover") {
                    ids.add(task.businessId)
                    if (task.taskState == 0) {
                        viewModel?.postTitle(task.businessId)
                        isContent = true;
                    }
                } else if (task.taskMode == "AIMusicSplit"){
                    lifecycleScope.launch(Dispatchers.IO) {
                        SongDeleter(task.businessId, this@HomeActivity).delete()
                    }
                }
            }
            viewModel?.postSelectedGroupIds(ids)
            viewModel?.postLoading(isContent)
        }
    }

    // 请求任务列表
    private fun requestTaskList() {
        // One-off load of the song task list; errors are only printed.
        SongApiRepository
            .getTaskList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: TaskListResponse ->
                onTaskList(result)
            }) { t: Throwable ->
                t.printStackTrace()
            }.isDisposed
    }

    /**
     * Every returned id goes into selectedIdsLive. Any task in state 1 turns loading on, and each
     * task with a null result is posted as the title, so the last such task wins. Example: A
     * (state 1, result null) and B (state 2, result set) give ids {A,B}, title A and loading true,
     * and mTaskObserver then starts the song poll.
     */
    private fun onTaskList(result: TaskListResponse) {
        if (result.success && !result.data.isNullOrEmpty()) {
            var isContent = false;
            val ids = mutableSetOf<String> ()
            for (task in result.data) {
                ids.add(task.businessId)
                if (task.taskState == 1) {
                    isContent = true;
                }
                if (task.result == null) {
                    viewModel?.postTitle(task.businessId)
                }
            }
            viewModel?.postSelectedIds(ids)
            viewModel?.postLoading(isContent)
        }
    }

    private fun initListener() {
        // The setting and credit views go through RxViewUtil's default click throttling, so quick
        // repeated taps are dropped; the other views use plain listeners.
        RxViewUtil.throttleDefaultClicks(RxViewUtil.RxClickAction<View> {
            ARouter.getInstance().build("/editor/setting")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "setting"))
        }, ivSetting)
        RxViewUtil.throttleDefaultClicks(RxViewUtil.RxClickAction<View> {
            ARouter.getInstance().build("/subscription/home").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "credit"))
        }, mViewCredit)
        // Opens the selected banner's source with ACTION_VIEW. It does nothing when the index is
        // past the list, the item is null or it has no source. A present term is logged as two
        // click events before the activity starts.
        ivContact.setOnClickListener {
            val items = SelectionStore.getItems()
            if (currentContactIndex < items.size) {
                val selectionInfo = items[currentContactIndex]
                if (selectionInfo == null || selectionInfo.getSource().isNullOrEmpty()) {
                    return@setOnClickListener
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(selectionInfo.getSource()))
                val mediaCode = selectionInfo.getTerm()
                if (mediaCode != null) {
                    EventHelper.logEvent("HomePage_Click", hashMapOf("name" to mediaCode))
                    EventHelper.logEvent("HomePage_SocialMedia_Click", hashMapOf("name" to mediaCode))
                }
                startActivity(intent)
            }
        }
        // Before playing, the current song is marked pending, so updatePlayState shows the loading
        // image until playStateFlow reports playing and clears it. Before pausing, pending is
        // cleared. The updateUi call here uses the old state; the flow collector in initViewModel
        // shows the new one once the player changes.
        ivPlayState.setOnClickListener {
            if (viewModel?.playerController?.playStateFlow()?.value?.isPlaying == true) {
                PlaybackQueue.currentSongInfo?.let {
                    it.isPending = false
                }
                updateUi(viewModel?.playerController?.playStateFlow()?.value)
                // 执行暂停操作
                viewModel?.playerController?.pause()
                EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "pause"))
            } else {
                // 执行播放操作
                PlaybackQueue.currentSongInfo?.let {
                    it.isPending = true
                }
                updateUi(viewModel?.playerController?.playStateFlow()?.value)
                viewModel?.togglePlayback()
                EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "play"))
            }
        }
        layoutPlay.setOnClickListener {

            // Opens the player with request code 24598. It passes the current song's fileId as a
            // string, or the literal "null" when there is none, and whether the song came from
            // discover. onActivityResult then reloads the song named by KEY_SONG_ID.
            ARouter.getInstance().build("/editor/player")
                .withString(PlaybackQueue.mediaKey, PlaybackQueue.currentSongInfo?.fileId?.toString() ?: "null")
                .withBoolean("from_discover", PlaybackQueue.currentSongInfo?.from == "PLAY_FROM_DISCOVER")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this, 24598)
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "song"))
        }
        layoutTemplate.setOnClickListener {
            // isClick=true lets this bypass the in-progress-creation check in showTemplateDialog.
            showTemplateDialog("homeclick", true)
            EventHelper.logEvent("HomePage_Template_Click")
        }
    }

    private fun initView() {
        // Every lateinit view is bound here before the animation, blur, adapter and tab setup
        // below use them.
        ivSetting = findViewById(R.id.ivSetting)
        mViewCredit = findViewById(R.id.viewCredit)
        mViewPager = findViewById(R.id.viewPager)
        mTabLayout = findViewById(R.id.tabLayout)
        layoutPlay = findViewById(R.id.layoutPlay)
        layoutPlayBlur = findViewById(R.id.layoutPlayBlur)
        layoutBg = findViewById(R.id.layoutBg)
        ivCover = findViewById(R.id.ivCover)
        ivPlayState = findViewById(R.id.ivPlayState)
        tvSongName = findViewById(R.id.tvTitle)
        mTvSongTitle = findViewById(R.id.tvSongTitle)
        mIvSongCover = findViewById(R.id.ivAnimCover)
        mClAnim = findViewById(R.id.clAnim)
        mGpLoadingJob = findViewById(R.id.gpLoadingJob)
        loadingJobBlur = findViewById(R.id.loadingJobBlur)
        mIvAnim = findViewById(R.id.ivAnim)
        mIvAnimBg = findViewById(R.id.ivAnimBg)
        mIvCreateBg = findViewById(R.id.ivCreateJob)
        mIvLoading = findViewById(R.id.ivLoading)
        ivContact = findViewById(R.id.ivContact)
        layoutTitle = findViewById(R.id.layoutTitle)
        layoutTemplate = findViewById(R.id.layoutTemplate)
        lottieView = findViewById(R.id.lottieView)

        dealTemplateLogoAni()
        blurTabView()

        Glide.with(mContext)
            .load(R.drawable.icon_loading).into(mIvLoading)

        mViewPager.adapter = PagerAdapter(this)

        //0:生成页面,1:AI cover页面，2：发现页面，3：储藏页面
        lifecycleScope.launch(Dispatchers.IO) {
            // The saved page is read on IO and applied on the main thread, with 0 if none is
            // stored. The same KEY_MODE_SAVE value also blocks the automatic template dialog when
            // it is 1.
            val lastPage = AppPrefs.getInt("KEY_MODE_SAVE", 0)
            withContext(Dispatchers.Main) {
                mViewPager.setCurrentItem(lastPage)
            }
        }
        // 禁用ViewPager2的滑动
        mViewPager.isUserInputEnabled = false

        // Each tab gets its custom view from configureTab. attach needs the adapter set above,
        // since TabLayoutMediator reads the ViewPager2 adapter.
        val tabLayoutMediator = TabLayoutMediator(mTabLayout, mViewPager) { tab, position ->
            configureTab(tab, position)
        }
        tabLayoutMediator.attach()
        var name: String
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // ViewPager2 also calls this for setCurrentItem, so restored pages, push codes and
            // deep links log a click too. Page 3 shows layoutBg; any other page hides it and makes
            // the credit, template and contact views visible. Each selection saves the position
            // off the main thread, and page 1 also logs a module entry.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 3) {
                    layoutBg.visibility = View.VISIBLE
                } else {
                    layoutBg.visibility = View.GONE
                    mViewCredit.visibility = View.VISIBLE
                    layoutTemplate.visibility = View.VISIBLE
                    ivContact.visibility = View.VISIBLE
                }
                name = when (position) {
                    0 -> "create"
                    1 -> "aicover"
                    2 -> "discover"
                    else -> "library"
                }
                EventHelper.logEvent("HomePage_Click", hashMapOf("name" to name))
                if (position == 1) {
                    EventHelper.logEvent("HomePage_Module_Enter", hashMapOf("module" to "AICover"))
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    saveMode(position)
                }
            }
        })

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A selected tab gets white text and icon tint; an unselected one gets rm_color_w40,
            // which matches the styles configureTab gives at inflation.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val titleTextView = customView?.findViewById<TextView>(R.id.tabTitle)
                titleTextView?.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        com.valmenix.module_res.R.color.rm_color_white
                    )
                )
                val iconImageView = customView?.findViewById<ImageView>(R.id.tabIcon)
                iconImageView?.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mContext,
                            com.valmenix.module_res.R.color.rm_color_white
                        )
                    )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val titleTextView = customView?.findViewById<TextView>(R.id.tabTitle)
                titleTextView?.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        com.valmenix.module_res.R.color.rm_color_w40
                    )
                )
                val iconImageView = customView?.findViewById<ImageView>(R.id.tabIcon)
                iconImageView?.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mContext,
                            com.valmenix.module_res.R.color.rm_color_w40
                        )
                    )
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        });
    }

    /**
     * Loops template_star2 once the template dialog has been shown or star1 has played before. The
     * very first time it loops template_star1 and records that, so every later call uses star2.
     */
    private fun dealTemplateLogoAni() {
        val isDownTemplate = AppPrefs.getBoolean("KEY_SHOW_TEMPLATE_DIALOG", false)
        if (isDownTemplate || AppPrefs.getBoolean("KEY_SHOW_TEMPLATE_ANIMATION", false)) {
            lottieView.repeatCount = -1
            lottieView.setAnimation(R.raw.template_star2)
            lottieView.playAnimation()
        } else {
            lottieView.repeatCount = -1
            lottieView.setAnimation(R.raw.template_star1)
            lottieView.playAnimation()
            // 保存数据到 SharedPreferences
            AppPrefs.putBoolean("KEY_SHOW_TEMPLATE_ANIMATION", true)
        }
    }

    /**
     * A push launch replays the launch intent's push bundle, and nothing happens if that bundle is
     * missing. Any other launch goes to dealAutoTemplateDialog(0).
     */
    private fun dealTemplateShow() {
        if (fromPushIntent()) {
            val bundle = intent.getBundleExtra("bundle_push") ?: return
            dealPush(bundle)
        } else {
            dealAutoTemplateDialog(0);
        }
    }

    /**
     * A push launch is one whose bundle_push extra holds a non-empty google.message_id. This
     * overload reads the activity's own intent, which onNewIntent does not replace, so onNewIntent
     * uses the overload that takes an intent.
     */
    private fun fromPushIntent(): Boolean {
        val bundle = intent.getBundleExtra("bundle_push")
        val pushId: String? = bundle?.getString("google.message_id", "")
        return !pushId.isNullOrEmpty()
    }

    private fun fromPushIntent(intent: Intent?): Boolean {
        val bundle = intent?.getBundleExtra("bundle_push")
        val pushId: String? = bundle?.getString("google.message_id", "")
        return !pushId.isNullOrEmpty()
    }

    /**
     * Inflates a new tab view for each position. Position 0 starts with white text and no tint,
     * matching the selected style. Positions 1 and 2, and any higher position in the else branch
     * that shows the library title, start with rm_color_w40 text and tint.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        val customView = LayoutInflater.from(this@HomeActivity)
            .inflate(R.layout.item_custom_tab, null)
        val titleTextView = customView.findViewById<TextView>(R.id.tabTitle)
        val iconImageView = customView.findViewById<ImageView>(R.id.tabIcon)

        when (position) {
            0 -> {
                titleTextView.text = mContext.getString(R.string.rythmix_str_priretro)
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        com.valmenix.module_res.R.color.rm_color_white
                    )
                )
                iconImageView.setImageResource(R.drawable.icon_home_create)
            }

            1 -> {
                titleTextView.text = getString(R.string.rythmix_str_aicover)
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        com.valmenix.module_res.R.color.rm_color_w40
                    )
                )
                iconImageView.setImageResource(R.drawable.icon_home_aicover)
                iconImageView.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mContext,
                            com.valmenix.module_res.R.color.rm_color_w40
                        )
                    )
            }

            2 -> {
                titleTextView.text = mContext.getString(R.string.rythmix_discover_tab)
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        com.valmenix.module_res.R.color.rm_color_w40
                    )
                )
                iconImageView.setImageResource(R.drawable.icon_home_discover)
                iconImageView.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mContext,
                            com.valmenix.module_res.R.color.rm_color_w40
                        )
                    )
            }

            else -> {
                titleTextView.text = mContext.getString(R.string.rythmix_str_library)
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        com.valmenix.module_res.R.color.rm_color_w40
                    )
                )
                iconImageView.setImageResource(R.drawable.icon_home_library)
                iconImageView.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mContext,
                            com.valmenix.module_res.R.color.rm_color_w40
                        )
                    )
            }
        }

        tab.customView = customView
    }

    private fun initViewModel() {
        // Current-song, volumeLive and playbackStateLive use observeForever, so they fire even
        // while the activity is stopped. progressLive and refreshingLive follow the activity
        // lifecycle, and play state is collected in lifecycleScope. A volumeLive value opens the
        // upgrade dialog and a playbackStateLive value opens the credit dialog, each with the
        // emitted int as its entrance.
        viewModel?.playerController?.currentSongLiveData()?.observeForever {
            updateCurrentSongUi(it)
        }
        lifecycleScope.launch {
            viewModel?.playerController?.playStateFlow()?.collect {
                updatePlayState(it)
            }
        }
        viewModel?.volumeLive?.observeForever {
            //弹出升级dialog
            showUpgradeDialog(it)
        }
        viewModel?.playbackStateLive?.observeForever {
            //弹出积分不足
            showCreditDialog(it)
        }
        viewModel?.progressLive?.observe(this@HomeActivity) {
            // The progress value maps straight to the ViewPager page index.
            mViewPager.setCurrentItem(it)
        }
        viewModel?.refreshingLive?.observe(this@HomeActivity) {
            // Reloads credit and posts false, so one true post gives one reload.
            if (it) {
                mViewCredit.getFirstCreditInfo()
                viewModel?.postRefreshing(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 24605, the subscription page from checkBillingGo, runs template handling after 200 ms
        // whatever the result. 24601 and 24602 go to the first DesFragment or LyricFragment found
        // in supportFragmentManager.fragments, and are dropped if there is none. Otherwise only
        // RESULT_OK for 24598, the player page, is handled, by reloading that song from the
        // database and refreshing the bar.
        if (requestCode == 24605) {
            mViewPager.postDelayed({
                dealTemplateShow()
            }, 200L)
        } else if (requestCode == 24601) {
            // Handle activity result for the specific fragment
            val fragment =
                supportFragmentManager.fragments.firstOrNull { it is DesFragment }
            fragment?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 24602) {
            // Handle activity result for the specific fragment
            val fragment =
                supportFragmentManager.fragments.firstOrNull { it is LyricFragment }
            fragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    when (requestCode) {
                        24598 -> {
                            // A missing extra gives 0.
                            val id = data?.getLongExtra("KEY_SONG_ID", 0L);
                            lifecycleScope.launch(Dispatchers.IO) {
                                val songList =
                                    listOfNotNull(AppDatabases.songDatabase.songInfoDao().getSongInfo(id ?: 0L))
                                if (!songList.isNullOrEmpty()) {
                                    withContext(Dispatchers.Main) {
                                        updateCurrentSongUi(songList[0].fromSongInfo())
                                    }
                                }
                            }
                        }
                    }
                }

                else -> {

                }
            }
        }

    }

    /**
     * 创建成功
     */
    private fun startTask() {
        // 检查任务是否正在运行
        if (mJob?.isActive == true) {
            return // 如果任务正在运行，则不执行后续操作
        }

        // 如果任务为空或已取消，则创建新任务
        mJob?.cancel() // 取消旧的 Job
        // Each loop gets its own IO scope that no lifecycle cancels; only mJob.cancel in stopTask
        // or onDestroy ends it. The first request goes out at once. Each round rereads
        // selectedIdsLive, so ids added or removed between rounds take effect on the next
        // 10-second tick.
        mJob = CoroutineScope(Dispatchers.IO).launch {
            // 启动新的任务
            while (isActive) {
                // 获取任务值列表
                val taskRequest = viewModel?.selectedIdsLive?.value?.toList()
                if (!taskRequest.isNullOrEmpty()) {
                    // 如果任务列表不为空，则请求任务结果
                    getResultTask(taskRequest)
                }
                // 暂停10s
                delay(10000)
            }
        }
    }

    /**
     *  创作cover
     */
    private fun startCoverTask() {
        // 检查任务是否正在运行
        if (mCoverJob?.isActive == true) {
            return // 如果任务正在运行，则不执行后续操作
        }

        // 如果任务为空或已取消，则创建新任务
        mCoverJob?.cancel() // 取消旧的 Job
        // The same loop as startTask, but only the first id of selectedGroupIdsLive is queried
        // each round. Example: with {X,Y}, X is polled until its response clears or removes it.
        mCoverJob = CoroutineScope(Dispatchers.IO).launch {
            // 启动新的任务
            while (isActive) {
                // 获取任务值列表
                val taskRequest = viewModel?.selectedGroupIdsLive?.value?.toList()
                if (!taskRequest.isNullOrEmpty()) {
                    // 如果任务列表不为空，则请求任务结果
                    getCoverResultTask(taskRequest[0])
                }
                // 暂停10s
                delay(10000)
            }
        }
    }

    /**
     * 停止任务
     */
    private fun stopTask() {
        mJob?.cancel()
        mJob = null
    }

    /**
     * 停止任务
     */
    private fun stopCoverTask() {
        mCoverJob?.cancel()
        mCoverJob = null
    }


    private fun updateCurrentSongUi(item: MediaItem?) {
        if (isDestroyed) {
            return
        }
        // With nothing playing the player bar is hidden. Otherwise the UI refreshes only if the
        // song exists in the database (a template's hex mediaId names no song there).
        if (!PlaybackQueue.hasCurrentSong()) {
            layoutPlay.visibility = View.GONE
            layoutPlayBlur?.visibility = View.GONE
        } else {
            item?:return
            // The database lookup only decides whether loadSongInfo is called, and the call
            // happens from this IO coroutine. A current song with a null item returns earlier and
            // leaves the bar as it is.
            lifecycleScope.launch(Dispatchers.IO) {
                val songList =
                    listOfNotNull(item.mediaId.toLongOrNull()?.let { AppDatabases.songDatabase.songInfoDao().getSongInfo(it) })

                if (!songList.isNullOrEmpty()) {
                    loadSongInfo(item, this@HomeActivity)
                }
            }
        }

    }


    override fun onResume() {
        // Each resume reloads credit and rebuilds the MediaItem from
        // PlaybackQueue.currentSongInfo. When no song is current, the bar is hidden.
        super.onResume()
        mViewCredit.getFirstCreditInfo()
        val info = PlaybackQueue.currentSongInfo?.fromSongInfo()
        updateCurrentSongUi(info)
    }

    /**
     * Hides the bar and its blur when no song is current. Otherwise it shows them, sets up the
     * blur once, selects the title (a TextView marquees only while selected) and refreshes the
     * button.
     */
    fun updateUi(playbackState: PlayState?) {
        if (!PlaybackQueue.hasCurrentSong()) {
            layoutPlay.visibility = View.GONE
            layoutPlayBlur?.visibility = View.GONE
        } else {
            layoutPlay.visibility = View.VISIBLE
            layoutPlayBlur?.visibility = View.VISIBLE
            blurPlayView()
            tvSongName.isSelected = true
            updatePlayState(playbackState)
        }
    }

    /**
     * A playing state clears pending and shows the pause icon. A null or non-playing state shows
     * the animated loading image while the song is pending (set by the play click or onNewIntent),
     * and the play icon otherwise.
     */
    private fun updatePlayState(playbackState: PlayState?) {
        if (playbackState?.isPlaying == true) {
            PlaybackQueue.currentSongInfo?.isPending = false
            // 正在播放
            updatePlayStateUi(true)
        } else {
            if (PlaybackQueue.currentSongInfo?.isPending == true) {
                Log.d("sssssssss", "updatePlayState:isPending")
                Glide.with(mContext).load(com.valmenix.module_base.R.drawable.icon_loading)
                    .into(ivPlayState)
            } else {
                Log.d("√", "updatePlayState:false")
                updatePlayStateUi(false)
            }

        }
    }

    private fun updatePlayStateUi(isPlay: Boolean) {
        // The flag is also stored on the current song in PlaybackQueue.
        PlaybackQueue.currentSongInfo?.isPlaying = isPlay
        if (isPlay) {
            ivPlayState.setImageResource(R.drawable.icon_home_play_pause)
        } else {
            ivPlayState.setImageResource(R.drawable.icon_song_play)
        }
    }

    /**
     * Hides the contact icon when there are no banner items. Otherwise the index is usage days
     * modulo the item count, so the icon moves through the list one step per day. Example: 3 items
     * on day 7 gives 7 % 3 = 1. The chosen item's medium is loaded with Glide when present.
     */
    private fun updateMainLogo() {
        val size = SelectionStore.getItems().size
        if (size == 0) {
            ivContact.visibility = View.GONE
        } else {
            ivContact.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.IO) {
                val usageDay = getUsageDay()
                withContext(Dispatchers.Main) {
                    // 按使用天数轮换展示的联系方式
                    currentContactIndex = usageDay % size
                    val medium = SelectionStore.getItems()[currentContactIndex]?.getMedium()
                    if (!medium.isNullOrEmpty()) {
                        Glide.with(this@HomeActivity)
                            .load(medium)
                            .into(ivContact)
                    }
                }
            }
        }
    }

    private fun registerReceiver() {
        receiver =
            MyBroadcastReceiver(object : MusicPlayActivity.ReceiverListener {
                override fun onReceive(intent: Intent) {
                    // 在接收到广播后更新UI 或其他操作
                    if (isDestroyed) {
                        return
                    }
                    val todoParamModel = intent.extras?.getSerializable("KEY_TODOCODE_MODEL") as TODOParamModel
                    dealPushEvent(todoParamModel)
                    requestTaskList()
                    requestAiCoverTaskList()
                }
            })
        val filter = IntentFilter("RECEIVER_PUSH_NOTIFY")
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Every purchase result, success or failure, reloads credit; the other callbacks do nothing.
     */
    private val onBillingListener: BillingClientListener = object : BillingClientListener {
        override fun onPurchaseResult(code: Int, isSuccess: Boolean, skuId: String?, orderId: String?) {
            //更新UI
            mViewCredit.getFirstCreditInfo()
        }

        override fun onClientReady() {

        }

        override fun onFetchPurchase(fromBuy: Boolean) {
        }
    }

    override fun onDestroy() {
        // Cancels both polls, releases the player, and detaches mTaskObserver, the two local
        // receivers and the billing listener that onCreate attached.
        super.onDestroy()
        mJob?.cancel()
        mJob = null
        stopCoverTask()

        viewModel?.releasePlayer()
        // 将 mTaskObserver 移除 viewModel 的 getHasTaskLive()
        viewModel?.loadingLive?.removeObserver(mTaskObserver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(customReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver)
        BillingManager.removeListener(onBillingListener)
    }

    override fun onPause() {
        super.onPause()
        // After this, postBillingCheckAction no longer offers the subscription page.
        firstIn = false
    }

    /**
     * 返回
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 在此处理按键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pauses and stops playback, then finishAffinity closes this activity and those
            // below it in the task, so back leaves the app. Returning true marks the key as
            // handled.
            viewModel?.playerController?.pause()
            viewModel?.stopPlayback()
            finishAffinity()
            return true // 已处理该事件
        }
        return false // 未处理该事件
    }

    /**
     * 推送新intent
     */
    override fun onNewIntent(intent: Intent) {
        // Works from the new intent. A push replays its bundle. Otherwise KEY_SONG_RECREATE with a
        // KEY_SONG_ID other than -1 loads that song. If it is found, the current song is marked
        // pending, credit refreshes through refreshingLive, and the bar updates. The editor action
        // then runs on IO whether or not the song was found.
        super.onNewIntent(intent)
        // 推送跳转
        if (fromPushIntent(intent)) {
            intent?.getBundleExtra("bundle_push")?.let { dealPush(it) }
        } else {
            //二次编辑
            val isReload = intent?.getBooleanExtra("KEY_SONG_RECREATE", false) ?: false
            if (isReload) {
                val songId = intent?.getLongExtra("KEY_SONG_ID", -1L) ?: return
                if (songId == -1L) {
                    return
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    val songList =
                        listOfNotNull(AppDatabases.songDatabase.songInfoDao().getSongInfo(songId.toLong()))
                    if (!songList.isNullOrEmpty()) {
                        val songInfo = songList[0]
                        PlaybackQueue.currentSongInfo?.isPending = true
                        withContext(Dispatchers.Main) {
                            viewModel?.postRefreshing(true)
                            updateCurrentSongUi(songInfo.fromSongInfo())
                        }
                    }
                    // Opens the song's creation page again, filled in from the song.
                    OpenSongEditorAction(songId, this@HomeActivity)()
                }
            }
        }
    }

    private val customReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // On CUSTOM_TODO it reposts the permission tip and handles any pending deep link code.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isDestroyed) {
                return
            }
            viewModel?.postPermissionTip()
            checkTodoCode()
        }
    }

    /**
     * 创建任务广播
     */
    private val taskReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Ignores a missing or empty businessId. Otherwise it adds the id to selectedIdsLive and
        // makes it the title, both posted before loading true; mTaskObserver reads both when
        // loading turns on, starts the song poll and shows the loading group.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isDestroyed) {
                return
            }
            val businessId = intent?.extras?.getString("KEY_BUNDLE_BUSINESSID", "")
            if (businessId.isNullOrEmpty()) {
                return
            }
            val ids = viewModel?.selectedIdsLive?.value?.toMutableSet() ?: mutableSetOf()
            // 添加数据
            ids.add(businessId)
            viewModel?.postSelectedIds(ids)
            viewModel?.postTitle(businessId)
            viewModel?.postLoading(true)
        }
    }

    /**
     * 11001 opens page 1, logs and clears the deep link. 11002 and 11000 open page 0 and try
     * template dialog type 2. Any other code does nothing.
     */
    private fun checkTodoCode() {
        if (!MediaSourceProxy.deepLinkCode.isNullOrEmpty()) {
            if (MediaSourceProxy.deepLinkCode == "11001"){
                mViewPager.setCurrentItem(1)
                EventHelper.logEvent("HomePage_Module_Enter", hashMapOf("module" to "AICover", "todoCode" to "11001"))
                MediaSourceProxy.clearDeepLink()
            } else
                if (MediaSourceProxy.deepLinkCode == "11002") {
                    mViewPager.setCurrentItem(0)
                    dealAutoTemplateDialog(2)
                } else if (MediaSourceProxy.deepLinkCode == "11000") {
                    mViewPager.setCurrentItem(0)
                    dealAutoTemplateDialog(2)
                }
        }
    }

    /**
     * Retries every 200 ms until device user info exists, then returns if the saved page is 1 or
     * the dialog has been shown before. New users also need AppConfigManager.newAudioSub, while
     * existing users pass. Type 0 also needs no pending deep link, and types 1 and 2 skip that
     * check; other types show nothing. New users get entrance "newuser", others the default
     * "active".
     */
    private fun dealAutoTemplateDialog(type: Int) {
        val info = UserSession.getDeviceUserInfo()
        if (info == null) {
            mViewPager.postDelayed({ dealAutoTemplateDialog(type) }, 200L)
            return
        }
        val isSuccess = AppPrefs.getBoolean("KEY_SHOW_TEMPLATE_DIALOG", false)
        val mode = AppPrefs.getInt("KEY_MODE_SAVE", 0)
        if (mode == 1) {
            return;
        }
        if (isSuccess) {
            return
        }
        val isNewUser = AppStateModel.isNewUser();
        // For new users the dialog depends on newAudioSub. Existing users always pass this
        // check.
        val onShelf = if (isNewUser) {
            AppConfigManager.newAudioSub
        } else {
            true
        }
        if (type == 0) {
            if (MediaSourceProxy.deepLinkCode.isNullOrEmpty()) {
                if (onShelf) {
                    if(isNewUser){
                        showTemplateDialog("newuser")
                    } else {
                        showTemplateDialog()
                    }
                }
            }
        } else if (type == 1) {
            if (onShelf) {
                if(isNewUser){
                    showTemplateDialog("newuser")
                } else {
                    showTemplateDialog()
                }
            }
        } else if (type == 2) {
            if (onShelf) {
                if(isNewUser){
                    showTemplateDialog("newuser")
                } else {
                    showTemplateDialog()
                }
            }
        }


    }

    private fun recordTemplateDialogShow(type: String){
        EventHelper.logEvent("HomePage_TemplatePop_Show", hashMapOf("entrance" to type))
    }

    private fun showTemplateDialog(type: String = "active", isClick: Boolean = false) {
        // Automatic shows are skipped while a creation title is set; a click gets through
        // regardless.
        if (!viewModel?.pageTitleLive?.value.isNullOrEmpty() && !isClick) {
            return
        }
        // The flag is stored before the activity check below, so it is already set even when the
        // dialog is built but not shown. Start opens /editor/template with request code 24603, and
        // the dialog opens from layoutTemplate.
        recordTemplateDialogShow(type)
        // 保存数据到 SharedPreferences
        AppPrefs.putBoolean("KEY_SHOW_TEMPLATE_DIALOG", true)
        dealTemplateLogoAni()
        TemplateDialog(this).apply {
            listener = object : TemplateDialog.Listener {
                override fun onStart() {
                    ARouter.getInstance().build("/editor/template")
                        .navigation(this@HomeActivity, 24603)
                }

                override fun onClose() {

                }
            }
            if (!isActivityActive()) {
                return
            }
            showFrom(layoutTemplate)
        }
    }

    /**
     * 积分不足，弹出充值框
     */
    private fun showCreditDialog(dialogType: Int) {
        // Each playbackStateLive value builds a new dialog with that value as entranceId. Purchase
        // and cancel reload credit; view more opens the subscription page from the credit popup.
        creditDialog = BillingCreditDialog(
            this@HomeActivity,
            entranceId = dialogType
        )
        creditDialog?.upgradeListener = object : BillingCreditDialog.UpgradeListener {
            override fun onPurchased() {
                mViewCredit.getFirstCreditInfo()
            }

            override fun onViewMore() { //弹出升级框
                ARouter.getInstance()
                    .build("/subscription/home")
                    .withInt("from", BasePaymentActivity.FROM_AI_CREDIT_POP)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation()
            }

            override fun onCancel() {
                mViewCredit.getFirstCreditInfo()
            }

        }
        creditDialog?.show()
    }

    /**
     * 弹出升级框
     */
    private fun showUpgradeDialog(dialogType: Int) {
        // Each volumeLive value builds a new dialog with that value as entranceType; both upgrade
        // and cancel reload credit.
        upgradeDialog =
            BillingUpgradeDialog(this@HomeActivity, entranceType = dialogType)
        upgradeDialog?.upgradeListener = object : BillingUpgradeDialog.UpgradeListener {
            override fun onUpgrade() {
                mViewCredit.getFirstCreditInfo()
            }
            override fun onCancel() {
                mViewCredit.getFirstCreditInfo()
            }
        }

        upgradeDialog?.show()
    }

    private fun queryRightList() {
        // Only a successful response with at least one item is stored in BillingManager and
        // followed by postRateDone; errors are ignored.
        BillingErrorTransformer
            .queryGoods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GoodsModelResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(it: GoodsModelResponse) {
                    if (it.success && it.data.size > 0) {
                        BillingManager.setGoodModels(it.data)
                        viewModel?.postRateDone()
                    }
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    private fun payUpgrade() {
        // Runs only when the first purchase is the free-trial SKU and has a non-empty token. It
        // then starts a purchase of the annual v1 SKU with that token; in every other case it
        // returns.
        val skuPurchaseList: List<PurchaseBean> = BillingManager.purchaseBeans
        var purchaseToken: String? = ""
        if (skuPurchaseList.isNotEmpty() && skuPurchaseList[0].id == "319_annually_subscription_freetrial") {
            purchaseToken = skuPurchaseList[0].purchaseToken
        }
        if (purchaseToken.isNullOrEmpty()) {
            return
        }
        BillingManager.pay(
            this,
            "319_annually_subscription_v1",
            false,
            true,
            purchaseToken
        )
    }


    fun recordDialogClick(action: String) {
        EventHelper.logEvent("Pop_Click", hashMapOf("pop_name" to "rate_pop", "name" to action))
    }

    private fun isActivityActive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    suspend fun getUsageDay(): Int {
        // Whole days since first_use_timestamp in AppUsagePrefs, rounded down, or 0 when nothing
        // is stored. Example: 36 hours is 129600000 ms, divided by 86400000 gives 1.
        val prefs: SharedPreferences = getSharedPreferences("AppUsagePrefs", MODE_PRIVATE)
        val firstUseTimestamp = prefs.getLong("first_use_timestamp", -1L)
        if (firstUseTimestamp == -1L) {
            //首次使用
            return 0
        }
        val currentTimestamp = System.currentTimeMillis()
        val timeDifference = currentTimestamp - firstUseTimestamp
        // 86400000 fits in an Int, and dividing the Long difference keeps the result a Long until
        // toInt.
        val days = timeDifference / (1000 * 60 * 60 * 24)
        return days.toInt()
    }

    private fun checkScoreDialog() {
        //是否体验过
        if(AppRuntime.isEnabled(1)) {
            return;
        }
        val isCreate = SubscribePreferences.getBoolean("HAS_CREATE_SONG", false)
        if (isCreate) {
            return
        }
        if(SubscribePreferences.isShowGoodScore()) {
            return
        }
        //首次评分存储
        SubscribePreferences.setShowGoodScore(true)

        lifecycleScope.launch(Dispatchers.IO) {
            Thread.sleep(3000)
            withContext(Dispatchers.Main) {
                RateDialogCoroutine(this@HomeActivity)(this)
            }
        }

    }

    fun recordFirstUsageTime() {
        // Stores the current time only when no timestamp exists yet, so later calls keep the first
        // one.
        val prefs: SharedPreferences = getSharedPreferences("AppUsagePrefs", MODE_PRIVATE)
        val firstUseTimestamp = prefs.getLong("first_use_timestamp", -1L)
        if (firstUseTimestamp == -1L) {
            val currentTimestamp = System.currentTimeMillis()
            prefs.edit().putLong("first_use_timestamp", currentTimestamp).apply()
        }
    }

    private fun recordTime() {
        lifecycleScope.launch(Dispatchers.IO) {
            recordFirstUsageTime()
        }
    }

    private fun recordTaskResult(result: Boolean, bussinessId: String, code: String = ""){
        // Logs one cover result event. bussnessid is always included, code only on failure, and
        // ttid when PlaybackQueue.ttid is set; ttid is then cleared so it goes with one result
        // only.
        Log.d("ssssssss", "result:${result}==id:${bussinessId}==code:${code}")
        val ttid = PlaybackQueue.ttid
        if (ttid.isNullOrEmpty()) {
            if (result) {
                EventHelper.logEvent("Rythmix_AICoverCreate_Result", hashMapOf("result" to (if (result) "success" else "fail"), "bussnessid" to bussinessId))
            } else {
                EventHelper.logEvent("Rythmix_AICoverCreate_Result", hashMapOf("result" to (if (result) "success" else "fail"), "bussnessid" to bussinessId, "code" to code))
            }
        } else {
            if (result) {
                EventHelper.logEvent("Rythmix_AICoverCreate_Result", hashMapOf("result" to (if (result) "success" else "fail"), "bussnessid" to bussinessId, "ttid" to ttid))
            } else {
                EventHelper.logEvent("Rythmix_AICoverCreate_Result", hashMapOf("result" to (if (result) "success" else "fail"), "bussnessid" to bussinessId, "ttid" to ttid, "code" to code))
            }
            PlaybackQueue.ttid = ""
        }
    }

    fun billingShown(imageKey: String) {
        // Stores today's date and a count of 1 under the fixed keys in ImageDisplayPrefs.
        val sharedPreferences = getSharedPreferences("ImageDisplayPrefs", MODE_PRIVATE)
        val currentDate = getCurrentDateString()
        sharedPreferences.edit()
            .putString("imageKey_last_shown_date", currentDate)
            .putInt("imageKey_display_count", 1)
            .apply()
    }

    private fun resetBillingDisplayCount(imageKey: String) {
        val sharedPreferences = getSharedPreferences("ImageDisplayPrefs", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt("imageKey_display_count", 0).apply()
    }


    // 检查图片是否应该显示（基于显示次数和日期）
    fun shouldDisplayBilling(imageKey: String): Boolean {
        // Returns true on a new day, after resetting the count to 0, or when today's count is 0.
        // Example: after billingShown stores 1 today, it returns false until the date string
        // changes.
        val sharedPreferences = getSharedPreferences("ImageDisplayPrefs", MODE_PRIVATE)
        val currentDate = getCurrentDateString()
        val lastShownDate = sharedPreferences.getString("imageKey_last_shown_date", "")
        val shouldReset = currentDate != lastShownDate
        if (shouldReset) {
            // 如果日期不同，重置图片显示次数
            resetBillingDisplayCount(imageKey)
            return true // 新的一天，应该显示
        }
        val count = sharedPreferences.getInt("imageKey_display_count", 0)
        return count == 0
    }


    // 获取当前日期的字符串形式
    private fun getCurrentDateString(): String {
        getSharedPreferences("ImageDisplayPrefs", MODE_PRIVATE)
        // Uses the local date in the default locale, so the day changes with the device clock and
        // time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * 创建任务再次请求列表task
     * 查询歌曲
     */
    private fun fetchSongList(
        ttid: String,
        isTask: Boolean,
        shouldNotify: Boolean? = false,
        isRefreshList: Boolean = false
    ) {

        // shouldNotify and isRefreshList go both to the request and to onSongResponse; isTask only
        // sets the saver's last argument as !isTask. The callers are finished song tasks (notify
        // off, no refresh), finished covers (notify on, no refresh) and push 11005 (notify off,
        // refresh on).
        SongApiRepository
            .querySongListByCodeAsync(ttid, "", shouldNotify, isRefreshList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: SongResponseInfoForCode ->
                onSongResponse(result, ttid, isTask, shouldNotify, isRefreshList)
            }) { throwable: Throwable ->
                throwable.printStackTrace()
            }
    }

    private fun onSongResponse(
        result: SongResponseInfoForCode,
        ttid: String,
        isTask: Boolean,
        shouldNotify: Boolean?,
        isRefreshList: Boolean
    ) {
        // Only code 200 with shouldNotify set (true for a cover, false for a song) has any
        // effect, and then only the first song is used. The player bar refreshes only when
        // isRefreshList is set and that song is the current one.
        if (result.code == 200) {
            result.data?.let {
                lifecycleScope.launch(Dispatchers.IO) {
                    if (shouldNotify != null) {
                        try {
                            if (it.isNotEmpty()) {
                                val songInfo = it[0]
                                // Compares against the current song's fileId, so only a refresh of
                                // the song now in the bar updates it.
                                if (isRefreshList && songInfo.fileId == PlaybackQueue.currentSongInfo?.fileId) {
                                    withContext(Dispatchers.Main) {
                                        updateCurrentSongUi(songInfo.fromSongInfo())
                                    }
                                }
                                // The save happens whether or not the bar was refreshed. Every
                                // caller in this class passes isTask true, so the last argument is
                                // false. Exceptions from the refresh or the save are logged and
                                // not rethrown.
                                SongListSaver(shouldNotify, listOf(songInfo), isRefreshList, this@HomeActivity, ttid, !isTask).save()
                            }
                        } catch (e: Exception) {
                            Log.d("sssssssss", "Exception${e}")
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else {
            Log.e("error", result.message)
        }
    }

    /**
     * Builds the four fragments once, with the adapter, and returns them by position. Their order
     * sets pages 0 to 3, which the saved page, push codes, deep links and onPageSelected all
     * depend on.
     */
    class PagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

        val fragments: List<BaseFragment<BaseViewModel>> =
            listOf(
                CreateSongFragment(),//创建
                AiCoverFragment(),//AI cover
                DiscoverFragment(),//发现
                SongLibraryFragment()//储藏
            )

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }
    }
}
