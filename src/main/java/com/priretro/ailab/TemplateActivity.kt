/*
 * Runs a three-step song-creation wizard in a ViewPager, with a close button that steps back and a
 * next button that steps forward or, on the last step, submits the song. commit() reads the values
 * held in a CreationViewModel scoped to this activity and sends them through
 * SongApiRepository.submitSongByMode. On success it opens the wait screen and chains a
 * credit-device query, whose result is written to the credit database before the CreditView is
 * refreshed. Failures branch on the response code to a toast, an upgrade or credit dialog, or the
 * subscription page. A layout listener hides the next button while the soft keyboard is open, and
 * an incoming song id jumps to the third step.
 */
package com.priretro.ailab

import analytics2.EventHelper
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.song.api.SongApiRepository
import app.billing.BillingManager
import billingapi.BillingErrorTransformer
import com.priretro.ailab.dialog.BillingCreditDialog
import com.priretro.ailab.dialog.BillingUpgradeDialog
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.ui.CreditView
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.jallarix.common.UserBehaviorLog
import app.database.AppDatabases
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.PlaybackQueue
import statusbar.StatusBarHelper
import app.edit.mood.EditStep2Fragment
import app.edit.mood.MoodStepFragment
import app.edit.mood.RelationStep1Fragment
import app.media2.ToastUtil
import viewmodel.CreationViewModel

/**
 * Registered with ARouter under this path, so other screens open it by route string rather than by
 * class.
 */
@Route(path = "/editor/template")
class TemplateActivity : BaseActivity<BaseViewModel>() {

    /**
     * Assigned once in initViewPager and kept so the pager and this field share the same three
     * fragment instances.
     */
    private var adapter: StepPagerAdapter? = null
    private lateinit var viewPager: ViewPager
    private lateinit var motionLayout: MotionLayout
    private lateinit var ivClose: ImageView
    /**
     * Obtained from ViewModelProvider(this) in onCreate, so it lives as long as this activity's
     * ViewModelStore; reads go through ?. because the field is nullable.
     */
    private var viewModel: CreationViewModel? = null

    private lateinit var layoutNext: LinearLayout
    private lateinit var layoutNextText: LinearLayout
    private lateinit var creditView: CreditView

    private lateinit var tvSpend: TextView
    private lateinit var layoutCommit: LinearLayout
    private lateinit var ivCreate: ImageView

    /**
     * initView must run before the other init calls, since they touch lateinit views and would
     * throw UninitializedPropertyAccessException otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setupWindow(window)
        setContentView(R.layout.activity_template)
        viewModel = ViewModelProvider(this)[CreationViewModel::class.java]
        initView()
        initViewPager()
        initListener()
        setupKeyboardListener()
        dealIntent()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the same instance stored in globalLayoutListener, so the content view no longer
        // calls back into this finished activity.
        val rootView = findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Kept in a field so onDestroy can remove exactly the listener that setupKeyboardListener
     * added.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private fun setupKeyboardListener() {
        val rootView = findViewById<View>(android.R.id.content)
        // Hide the bottom button while the soft keyboard is open
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)

                // Example: a root height of 2400 px with a visible frame bottom of 1500 gives 900
                // px, above 15% (360 px), so the keyboard counts as open; a bottom of 2300 gives
                // 100 px and counts as closed.
                val screenHeight = rootView.rootView.height
                val keypadHeight = screenHeight - rect.bottom
                val isKeyboardVisible = keypadHeight > screenHeight * 0.15
                if (isKeyboardVisible) {
                    layoutNext.visibility = View.GONE
                } else {
                    // Showing is posted 100 ms later on layoutNext, so it runs on the main thread
                    // after the current layout pass.
                    layoutNext.postDelayed({
                        layoutNext.visibility = View.VISIBLE
                    }, 100)
                }
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun dealIntent() {
        // A missing extra yields 0L; the id is passed to resolveSong as a string, and a null
        // result ends the coroutine, leaving the wizard on the first step.
        val songId = intent.getLongExtra("KEY_SONG_ID", 0L)
        lifecycleScope.launch(Dispatchers.IO) {
            val songNote = PlaybackQueue.resolveSong(songId.toString()) ?: return@launch
            // Posting to viewPager puts the page change on the main thread after 300 ms; selecting
            // page 2 also fires onPageSelected, which shows the credit view and commit layout.
            viewPager.postDelayed({
                viewPager.setCurrentItem(2)
            }, 300)
            // The song info is handed to the ViewModel on the main thread.
            withContext(Dispatchers.Main) {
                viewModel?.setSongInfo(songNote)
            }
        }
    }

    private fun initView() {
        viewPager = findViewById(R.id.viewPager)
        ivClose = findViewById(R.id.ivClose)
        motionLayout = findViewById(R.id.motion_layout)
        layoutNext = findViewById(R.id.layoutNext)
        creditView = findViewById(R.id.creditView)
        layoutNextText = findViewById(R.id.layoutNextText)
        layoutCommit = findViewById(R.id.layoutCommit)
        tvSpend = findViewById(R.id.tvCreditSpend)
        ivCreate = findViewById(R.id.ivCreate)
        // Loads the stored credit info into the CreditView; onResume repeats this so the value
        // stays current.
        creditView.getFirstCreditInfo()
        // The cost shown comes from BillingManager.getRightCountModel3 and is refreshed again by
        // queryRightList.
        tvSpend.text = BillingManager.getRightCountModel3().toString()
    }

    private fun initListener() {
        // Opens the subscription page tagged with the template-credit source; passing this
        // activity and 24603 makes ARouter start it for a result.
        creditView.setOnClickListener {
            ARouter.getInstance().build("/subscription/home")
                .withInt("from", BasePaymentActivity.FROM_TEMPLATE_CREDIT)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this, 24603)
        }
        // Works as a back button: on step 0 it finishes the activity, on steps 1 and 2 it moves
        // back one step, logging "close" or "back".
        ivClose.setOnClickListener {
            when (viewPager.currentItem) {
                0 -> {
                    recordClick("close")
                    finish()
                }
                1 -> {
                    recordClick("back")
                    viewPager.setCurrentItem(0)
                }
                2 -> {
                    recordClick("back")
                    viewPager.setCurrentItem(1)
                }
            }
        }
        // Moves forward one step from steps 0 and 1, and on step 2 submits through commit(); each
        // press is logged under its own name.
        layoutNext.setOnClickListener {
            when (viewPager.currentItem) {
                0 -> {
                    recordClick("next_page1")
                    viewPager.setCurrentItem(1)
                }
                1 -> {
                    recordClick("next_page2")
                    viewPager.setCurrentItem(2)
                }
                2 -> {
                    recordClick("create")
                    commit()
                }
            }
        }
    }
    /**
     * Filled in by showUpgradeDialog and showCreditDialog when those dialogs are created.
     */
    var upgradeDialog: BillingUpgradeDialog? = null
    var creditDialog: BillingCreditDialog? = null

    private fun commit() {
        // An empty or missing content sends the user back to the first page with a toast and stops
        // the submit.
        if (viewModel?.content?.value.isNullOrEmpty()) {
            viewPager.currentItem = 0
            ToastUtil.show(getString(R.string.rythmix_str_template_required_empty))
            return
        }

        // Catches whitespace-only text: "   " trims to "" and is rejected the same way.
        if (viewModel?.content?.value?.trim().isNullOrEmpty()) {
            viewPager.currentItem = 0
            ToastUtil.show(getString(R.string.rythmix_str_template_required_empty))
            return
        }

        // Mode is 2 when no song commodity is listed and 4 when one is.
        val mode = if (BillingManager.getCommodityCodeModel3().isNullOrEmpty()) {
            2
        } else {
            4
        }
        // Optional fields fall back to an empty string or false so the request gets a value for
        // each parameter; content returns early if null.
        val genre = viewModel?.genre?.value ?: ""
        val content = viewModel?.content?.value ?: return
        val description = viewModel?.description?.value ?: ""
        val relation = viewModel?.relation?.value ?: false
        val instrument = viewModel?.instrument?.value ?: ""
        val type = viewModel?.type?.value ?: false
        val bpm = viewModel?.bpm?.value ?: ""
        val accompaniment = viewModel?.accompaniment?.value ?: ""
        val lyrics = viewModel?.lyrics?.value ?: ""
        // Defaults to 0 when no credit row exists; it is captured by the coroutine below and by
        // the flatMap lambda for the analytics events.
        var credit:Int = 0

        lifecycleScope.launch(Dispatchers.IO) {

            // Reads the first credit row on the IO dispatcher and uses its creditCount only for
            // the click event.
            if (AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo() != null) {
                credit = AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo().creditCount
            }

            EventHelper.logEvent(
                "Rythmix_CreateSong_Click", hashMapOf(
                    "type" to  "template",
                    "genre" to genre,
                    "credit" to  credit.toString(),
                    "vocal" to "off",
                    "content" to content,
                )
            )

        }

        // The request runs on the IO scheduler and its result is observed on the main thread, so
        // flatMap can update views directly.
        SongApiRepository.submitSongByMode(
            mode,
            genre,
            BillingManager.isPurchased(),
            "",
            content,
            description,
            relation,
            instrument,
            type,
            bpm,
            accompaniment,
            lyrics
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // On success it logs the start event with the business id, restores the button,
                // opens the wait screen and returns the credit-device query so the chain continues
                // with fresh credit data.
                if (it.success) {
                    EventHelper.logEvent(
                        "Rythmix_CreateSong_Start", hashMapOf(
                            "type" to  "template",
                            "genre" to genre,
                            "credit" to  credit.toString(),
                            "vocal" to "off",
                            "content" to content,
                            "bussiness_id" to it.data!!.businessId,
                        )
                    )
                    showCommitLoading(false)
                    go2WaitActivity(it.data?.businessId)
                    BillingErrorTransformer.queryCreditDevice()
                } else {
                    // Each failure branch handles the message itself; the chain then gets an empty
                    // response in place of the device query.
                    when (it.code) {
                        11302000 -> {
                            //重复上传
                            showCommitLoading(false)
                            ToastUtil.show(this.getString(R.string.rythmix_str_job_twice))
                        }
                        10902006 -> {
                            //用户信息不足
                            showCommitLoading(false)
                            // With a free trial the upgrade dialog is shown, a purchased user gets
                            // the credit dialog, and anyone else is sent to the subscription page.
                            if (BillingManager.hasFreeTrial()) {
                                showUpgradeDialog()
                            } else if (BillingManager.isPurchased()) {
                                showCreditDialog()
                            } else {
                                ARouter.getInstance().build("/subscription/home")
                                    .withInt(
                                        "from",
                                        BasePaymentActivity.FROM_AI_TEMPLATE
                                    )
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .navigation(
                                        this,
                                        24603
                                    )
                            }

                        }

                        // The button is not reset here; queryRightList restores it in both its
                        // success and error callbacks.
                        1006107 -> {
                            //权益信息有误，刷新权益列表
                            queryRightList()
                            it.message?.let { message -> ToastUtil.show(message) }
                        }
                        else -> {
                            //其他错误
                            showCommitLoading(false)
                            it.message?.let { message -> ToastUtil.show(message) }
                        }
                    }
                    // Keeps both branches of flatMap returning the same Single type.
                    Single.just(BillingCreditQueryDeviceResponse())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success) {
                    if (it.data.isNotEmpty()) {
                        lifecycleScope.launch(Dispatchers.IO) {
                            if (it.data.isNotEmpty()) {
                                // Entries keyed "credit" are saved to the credit database and
                                // entries keyed "freeTry" update BillingManager.freeTryCount;
                                // other keys are ignored.
                                for (device in it.data) {
                                    if (device.key == "credit") {
                                        val credit2 = device.leftValue.toInt()
                                        AppDatabases.getCreditDatabase().creditInfoDao()
                                            .insertCreditInfo(credit2)
                                    } else if (device.key == "freeTry") {
                                        val freeTry = device.leftValue.toInt()
                                        BillingManager.freeTryCount = freeTry
                                    }
                                }
                            } else {
                                AppDatabases.getCreditDatabase().creditInfoDao().insertCreditInfo(0)
                            }
                            // After a 500 ms pause the CreditView reloads from the database on the
                            // main thread.
                            delay(500)
                            withContext(Dispatchers.Main) { creditView.getFirstCreditInfo() }
                        }
                    }
                }
            }, {
                // Any error in the chain, including the submit request, restores the create button
                // and cost text.
                showCommitLoading(false)
            }).isDisposed()

    }

    /**
     * Passes the business id, which may be null, to the wait screen under KEY_TASK_ID; the
     * callback methods are empty, so route outcomes are not acted on.
     */
    private fun go2WaitActivity(id: String?) {
        ARouter.getInstance().build("/editor/templateWait")
            .withString("KEY_TASK_ID", id)
            .navigation(
                this,
                object : NavigationCallback {
                    override fun onFound(postcard: Postcard?) {

                    }

                    override fun onLost(postcard: Postcard?) {

                    }

                    override fun onArrival(postcard: Postcard?) {

                    }

                    override fun onInterrupt(postcard: Postcard?) {

                    }
                })
    }

    /**
     * Fetches the goods list; on a successful, non-empty response it stores the models in
     * BillingManager and refreshes the cost label from them.
     */
    private fun queryRightList() {
        BillingErrorTransformer.queryGoods().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GoodsModelResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                // Restores the create button so a failed refresh does not leave it in the loading
                // state.
                override fun onError(e: Throwable) {
                    showCommitLoading(false)
                }

                override fun onSuccess(it: GoodsModelResponse) {
                    showCommitLoading(false)
                    if (it.success && it.data.size > 0) {
                        // 存储付费信息
                        BillingManager.setGoodModels(
                            it.data
                        )
                        // 更新当前页面花费
                        tvSpend.text = BillingManager.getRightCountModel3().toString()
                    }
                }
            })
    }

    private fun initViewPager() {
        adapter = StepPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        // With three pages a limit of 4 keeps every page attached, so step fragments keep their
        // views while the user moves between steps.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Drives the step indicator and swaps the bottom bar: the last step shows the credit
            // view and commit layout, the others show the plain next label.
            override fun onPageSelected(position: Int) {
                startIndicator(position)
                if (position == 2) {
                    creditView.visibility = View.VISIBLE
                    layoutNextText.visibility = View.GONE
                    layoutCommit.visibility = View.VISIBLE
                } else {
                    creditView.visibility = View.GONE
                    layoutNextText.visibility = View.VISIBLE
                    layoutCommit.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Holds three fragment instances built once with the adapter; getItem returns them by index,
     * so the count is 3 and indexes 0 to 2 match the steps in initListener.
     */
    class StepPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        val fragments: List<BaseFragment<BaseViewModel>> =
            listOf(RelationStep1Fragment(), EditStep2Fragment(), MoodStepFragment())
        override fun getCount() = fragments.size
        override fun getItem(index: Int): Fragment = fragments[index]
    }

    /**
     * Maps a page index to its MotionLayout state; other indexes leave the indicator as it is.
     */
    fun startIndicator(index: Int) {
        when (index) {
            0 -> motionLayout.transitionToState(R.id.select_one)
            1 -> motionLayout.transitionToState(R.id.select_two)
            2 -> motionLayout.transitionToState(R.id.select_three)
        }
    }


    /**
     * Reloads credits when the activity comes back, for example after returning from the
     * subscription page or a dialog flow.
     */
    override fun onResume() {
        super.onResume()
        creditView.getFirstCreditInfo()
    }

    /**
     * Sends a key-value event through UserBehaviorLog with the given name under "name".
     */
    private fun record(name: String) {
        val map = HashMap<String, String>()
        map["name"] = name
        UserBehaviorLog.onKVEvent("AIMusic_Split_Page_Click", map)
    }

    /**
     * Logs a TemplatePage_Click event through EventHelper with the button name.
     */
    private fun recordClick(name: String) {
        EventHelper.logEvent(
            "TemplatePage_Click", hashMapOf(
                "name" to name
            )
        )
    }

    /**
     * Logs nothing for a null id; otherwise it records the business id with the current cost from
     * getRightCountModel3.
     */
    private fun recordStart(id: String?) {
        id?.let {
            val map = HashMap<String, String>()
            map["bussiness_id"] = id
            map["cost_point"] = BillingManager.getRightCountModel3().toString()
            UserBehaviorLog.onKVEvent("Rythmix_AIMusic_Split_Start", map)
        }
    }

    private fun showCommitLoading(boolean: Boolean) {
        // Glide.with throws for a destroyed activity, so callbacks that arrive after destruction
        // stop here.
        if (this.isDestroyed) {
            return
        }

        // true shows the loading animation and hides the cost; false restores the credit logo and
        // shows the cost again.
        if (boolean) {
            Glide.with(this).load(R.drawable.icon_loading_dark).into(ivCreate)
            tvSpend.visibility = View.GONE
        } else {
            Glide.with(this).load(R.drawable.icon_credit_logo).into(ivCreate)
            tvSpend.visibility = View.VISIBLE
        }

    }

    private fun showCreditDialog() {
        // "View more" opens the subscription page with the credit-popup source; purchase or cancel
        // both reload the CreditView.
        creditDialog = BillingCreditDialog(this, 0, BasePaymentActivity.FROM_AI_TEMPLATE)
        creditDialog?.upgradeListener = object : BillingCreditDialog.UpgradeListener {
            override fun onViewMore() {
                ARouter.getInstance().build("/subscription/home")
                    .withInt("from", BasePaymentActivity.FROM_AI_CREDIT_POP)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation()
            }

            override fun onPurchased() {
                creditView.getFirstCreditInfo()
            }

            override fun onCancel() {
                creditView.getFirstCreditInfo()
            }

        }
        creditDialog?.show()
    }

    /**
     * Set to true when the upgrade dialog is shown and cleared when it is cancelled.
     */
    private var hasUpgradeDialog = false

    private fun showUpgradeDialog() {
        hasUpgradeDialog = true
        upgradeDialog = BillingUpgradeDialog(this, 0, BasePaymentActivity.FROM_AI_TEMPLATE)
        upgradeDialog?.upgradeListener = object : BillingUpgradeDialog.UpgradeListener {
            // After an upgrade the CreditView reloads so the new balance appears.
            override fun onUpgrade() {
                creditView.getFirstCreditInfo()
            }

            override fun onCancel() {
                hasUpgradeDialog = false
            }

        }
        upgradeDialog?.show()
    }
}
