/*
 * Runs a settings screen that binds its views, sets click handlers for links, the feedback email,
 * device-ID copying, language change, purchase restore and the subscription card, and keeps a
 * horizontal contact list and a membership banner up to date. onCreate has to call initView before
 * setListener, because the listeners read lateinit views. It then registers a billing listener and
 * a local broadcast receiver, and onDestroy removes both. Purchase state is read again from
 * BillingManager every time refreshVipUi runs, which is on each resume and after a restore. Ten
 * taps on a hidden view reveal the device-info row, and the tap count restarts on each resume.
 */
package com.priretro.ailab

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.billing.BillingManager
import purchase.PurchaseRepository
import app.play.source.SelectionStore
import app.locale.LocaleManager
import app.locale2.LocaleUtils
import app.media2.ToastUtil
import analytics2.EventHelper
import statusbar.StatusBarHelper
import session.UserSession
import app.playmode.TrackingInfo

import com.priretro.ailab.adapter.ContactAdapter
import com.priretro.ailab.dialog.LanguageDialog
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import com.valmenix.module_res.R as ResR
import com.valmenix.zoo.base.support.ApkInfoProvider
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.mobile.platform.device.DeviceCallback
import com.jallarix.support.ktx.DensityUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ARouter opens this screen through the route path in the annotation, and its base view model is
 * the plain BaseViewModel.
 */
@Route(path = "/editor/setting")
class SettingAct : BaseActivity<BaseViewModel>() {
    /**
     * The first initRecyclerView call creates this, and later calls reuse it, so the item
     * decoration and click listener are attached only once; the decoration reads it with !!, which
     * holds because it is assigned before the RecyclerView receives it.
     */
    private var adapter: ContactAdapter? = null
    /**
     * Counts taps on goSetting since the last onResume; the device-info row is revealed only when
     * the count equals exactly 10, so the tenth tap triggers it and the eleventh does not.
     */
    private var count = 0
    private val mScope = MainScope()
    private lateinit var btnLanguage: LinearLayout
    private lateinit var ivBackSettings: AppCompatImageView
    private lateinit var btnPrivacyPolicy: LinearLayout
    private lateinit var btnTermsOfUse: LinearLayout
    private lateinit var btnUnregister: LinearLayout
    private lateinit var tvVipShow: TextView
    private lateinit var ivVipLogoShow: ImageView
    private lateinit var tvVipTips: TextView
    private lateinit var ivSettingVipBg: ImageView
    private lateinit var btnCancelSub: LinearLayout
    private lateinit var layoutContact: ConstraintLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var mClVipShow: ConstraintLayout
    private lateinit var goSetting: View
    private lateinit var tvDeviceId: TextView
    private lateinit var ivCopy: AppCompatImageView
    private lateinit var btnFeedBack: LinearLayout
    private lateinit var btnRestore: LinearLayout
    /**
     * Only the restore button sets this, and onFetchPurchase clears it, so purchase fetches that
     * start elsewhere dismiss the loading view but show no result dialog.
     */
    private var isClickRestore = false
    private lateinit var mCardVip: RelativeLayout
    private lateinit var tvVersion: TextView
    private lateinit var layoutNoId: LinearLayout
    private lateinit var layoutDeviceInfo: LinearLayout
    private var needShowId = false//是否需要显示用户id,默认不显示


    /**
     * Builds a feedback mail whose body carries the app name, the device ID and the full version;
     * when UserSession has no device user, the body holds the text deviceid:null instead of an ID.
     */
    private fun goFeedbackFromEmail(activity: Activity) {
        // Default content
        val defaultContent =
            "appname:Rythmix,deviceid:null,version:v${ApkInfoProvider.getInstance().fullVersion}"

        // Get the current user.
        val currentUser = UserSession.getDeviceUserInfo()

        // If the user is not null, put their device ID into the content.
        val content = if (currentUser != null) {
            "appname:Rythmix,deviceid:${currentUser.deviceId},version:v${ApkInfoProvider.getInstance().fullVersion}"
        } else {
            defaultContent
        }

        // 构造 ACTION_SENDTO 意图，只匹配邮件客户端
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:") // 只有电子邮件应用会处理这个意图

        // 构造一个新的意图来发送邮件
        val fullIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Feedback") // 邮件主题
            putExtra(Intent.EXTRA_TEXT, content) // 邮件正文
            selector = emailIntent // 设置选择器为之前构造的只适合电子邮件的意图
        }
        // If starting the chooser throws, a toast is shown instead and the screen stays open.
        try {
            startActivity(Intent.createChooser(fullIntent, "Choose an Email Client"))
        }catch (e:Exception){
            ToastUtil.show("No available applications to open the link.")
        }
    }

    /**
     * Listens for the local CUSTOM_CONTACT_LIST_UPDATE broadcast and reloads the contact list;
     * because the adapter already exists by then, only the data and the visibility are refreshed.
     */
    private val customReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast can still arrive while the activity is being destroyed, because
            // unregistering happens only after super.onDestroy; returning early avoids touching
            // its views.
            if (isDestroyed) return
            initRecyclerView()
        }
    }

    /**
     * Sets up the horizontal contact list on the first call, then on every call loads the items
     * from SelectionStore into the adapter and hides the whole layoutContact section when there
     * are no items.
     */
    private fun initRecyclerView() {
        if (adapter == null) {
            adapter = ContactAdapter()
            val layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    // Only items before the last one get a 16 dp right gap; with 3 items,
                    // positions 0 and 1 get it and position 2 does not, so the row has no trailing
                    // space.
                    if (position < adapter!!.data.size - 1) {
                        outRect.right =
                            DensityUtils.dp(16) // Spacing after every item except the last one
                    }
                }
            })
            recyclerView.adapter = adapter
            // Each clicked item is cast to TrackingInfo; its term, when not null, is logged first,
            // then its source is opened as a VIEW URI, and a toast is shown if no app can take it.
            adapter?.setOnItemClickListener { baseAdapter, _, position ->
                val data = baseAdapter.data[position] as TrackingInfo
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.source))
                data.term?.let {
                    record(it)
                }
                try {
                    startActivity(intent)
                }catch (e:Exception){
                    ToastUtil.show("No available applications to open the link.")
                }
            }
        }

        // Visibility follows the same store contents that were just given to the adapter, so an
        // empty store hides the section rather than showing an empty row.
        adapter?.setNewData(SelectionStore.getItems())
        if (SelectionStore.getItems().isEmpty()) {
            layoutContact.visibility = View.GONE
        } else {
            layoutContact.visibility = View.VISIBLE
        }
    }

    /**
     * Binds every lateinit view and fills the static texts; setListener, initRecyclerView and
     * refreshVipUi all depend on these fields, so this must run first.
     */
    private fun initView() {
        goSetting = findViewById(R.id.go_setting)
        ivBackSettings = findViewById(R.id.iv_back_settings)
        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy)
        btnTermsOfUse = findViewById(R.id.btnTermsOfUse)
        tvVipShow = findViewById(R.id.tvVipShow)
        ivVipLogoShow = findViewById(R.id.ivVipLogoShow)
        tvVipTips = findViewById(R.id.tvVipTips)
        ivSettingVipBg = findViewById(R.id.ivSettingVipBg)
        btnCancelSub = findViewById(R.id.btnCancelSub)
        layoutContact = findViewById(R.id.layoutContact)
        recyclerView = findViewById(R.id.recyclerView)
        mClVipShow = findViewById(R.id.clVipShow)
        tvDeviceId = findViewById(R.id.tvDeviceId)
        ivCopy = findViewById(R.id.ivCopy)
        btnFeedBack = findViewById(R.id.btnFeedBack)
        mCardVip = findViewById(R.id.cardVip)
        tvVersion = findViewById(R.id.tvVersion)
        layoutNoId = findViewById(R.id.layoutNoId)
        layoutDeviceInfo = findViewById(R.id.layoutDeviceInfo)
        btnLanguage = findViewById(R.id.btnLanguage)
        btnRestore = findViewById(R.id.btnRestore)

        // The banner height follows the screen width minus 16 dp on each side; for a width of 1080
        // px and dp(16) = 48 px, it is (1080 − 96) × 0.42682928 ≈ 420 px.
        ivSettingVipBg.layoutParams.height =
            ((DensityUtils.screenWidth() - DensityUtils.dp(16) * 2).toFloat() * 0.42682928f).toInt()
        //设备id
        UserSession.getDeviceUserInfo()?.let {
            tvDeviceId.text = it.deviceId
        }

        //版本号
        tvVersion.text = "v${ApkInfoProvider.getInstance().fullVersion}"

        // Bound last and shown only when the develop-function flag is on; setListener attaches its
        // click handler either way.
        btnUnregister = findViewById(R.id.btnUnregister)
        if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            btnUnregister.visibility = View.VISIBLE
        } else {
            btnUnregister.visibility = View.GONE
        }
    }

    /**
     * Opens the Play Store subscription page for skuId and this package with a VIEW intent; if
     * starting it throws, a short toast is shown and the stack trace is printed.
     */
    private fun launchMarketSubscribe(context: Context, skuId: String) {
        val urlTemp = "https://play.google.com/store/account/subscriptions?sku=$skuId&package=${context.packageName}"
        Log.d("launchMarket",urlTemp)
        val uri = Uri.parse(urlTemp)
        try {
            context.startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    uri
                )
            )
        } catch (e: Exception) {
            Toast.makeText(context, "can't find any app market", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Every analytics event on this screen goes through here under one event name, with the
     * clicked item in the name parameter, so record("restore") logs name=restore.
     */
    private fun record(name: String) {
        // 记录事件
        EventHelper.logEvent("SettingPage_Click", hashMapOf("name" to name))
    }

    /**
     * Attaches every click handler; it reads lateinit views, so onCreate calls it only after
     * initView.
     */
    private fun setListener() {
        goSetting.setOnClickListener {
            // The count is never capped, so taps after the tenth are counted without calling
            // changeView again until onResume sets it back to 0.
            count++
            if (count == 10) {
                changeView(true)
            }
        }

        ivBackSettings.setOnClickListener {
            onBackPressed()
        }

        ivCopy.setOnClickListener {
            copyToClipboard(tvDeviceId.text.toString())
            record("MyID")
        }
        btnFeedBack.setOnClickListener {
            goFeedbackFromEmail(this@SettingAct)
            record("feedback")
        }
        btnPrivacyPolicy.setOnClickListener {
            val uri =
                Uri.parse(updateLanguageInUrl("https://pages.example/web/h5template/fc50d246-d291-4c5a-9c28-fb974fc3b471-language=en/dist/index.html"))
            val showWeb = Intent(
                Intent.ACTION_VIEW,
                uri
            )
            try {
            startActivity(showWeb)
            }catch (e:Exception){
                ToastUtil.show("No available applications to open the link.")
            }
            record("policy")
        }
        btnTermsOfUse.setOnClickListener {
            val uri =
                Uri.parse(updateLanguageInUrl("https://pages.example/web/h5template/c5a8132e-4b3f-4c79-9b6a-0a52552d1a05-language=en/dist/index.html"))
            val showWeb = Intent(
                Intent.ACTION_VIEW,
                uri
            )
            try {
                startActivity(showWeb)
            }catch (e:Exception){
                ToastUtil.show("No available applications to open the link.")
            }
        }
        // Unregistering runs asynchronously through UserSession, and the outcome arrives only as a
        // toast from one of the two callbacks.
        btnUnregister.setOnClickListener {
            UserSession.unregister(object : DeviceCallback {
                override fun onSuccess() {
                    ToastUtil.show("注销成功")
                }

                override fun onFailure() {
                    ToastUtil.show("注销失败")
                }
            })
        }
        // The result comes back in onBillingListener.onFetchPurchase, which shows its dialog.
        btnRestore.setOnClickListener {
            // The flag is set before restorePurchases is called, so the onFetchPurchase that
            // answers this request finds it set and shows a result dialog.
            isClickRestore = true
            showLoading()
            BillingManager.restorePurchases(true)
            record("restore")
        }
        // An empty skuId is passed, so the opened URL carries sku= with no value.
        btnCancelSub.setOnClickListener {
            launchMarketSubscribe(
                this@SettingAct,
                ""
            )
            record("cancel")
        }

        // The subscription card opens the subscription home with the setting source and CLEAR_TOP,
        // and RxViewUtil throttles repeated taps so quick double taps do not start it twice.
        val rxSubConfirmButtonClickAction: RxViewUtil.RxClickAction<View> =
            RxViewUtil.RxClickAction<View> {
                record("getmore_credits")
                ARouter.getInstance().build("/subscription/home")
                    .withInt("from", BasePaymentActivity.FROM_SETTING)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()
            }

        RxViewUtil.throttleDefaultClicks(
            rxSubConfirmButtonClickAction,
            mCardVip
        )

        // A new LanguageDialog is built on each tap, and choosing a language goes straight to
        // restartApp, together with the flag for following the system language.
        btnLanguage.setOnClickListener {
            val dialog = LanguageDialog(this@SettingAct)
            dialog.listener = object : LanguageDialog.Listener {
                override fun onLanguageSelected(
                    bean: LanguageDialog.LanguageBean,
                    useSystemLanguage: Boolean
                ) {
                    restartApp(bean, useSystemLanguage)
                }
            }
            dialog.show()
            record("language")
        }
    }

    /**
     * Shows the device-info row with a fresh device ID when showIdView is true, otherwise hides it
     * and shows layoutNoId; it also brings the contact section's visibility in line with
     * SelectionStore.
     */
    fun changeView(showIdView: Boolean) {
        this.needShowId = showIdView

        if (showIdView) {
            //显示id
            layoutDeviceInfo.visibility = View.VISIBLE
            UserSession.getDeviceUserInfo()?.let {
                tvDeviceId.text = it.deviceId
            }
        } else {
            layoutDeviceInfo.visibility = View.GONE
            layoutNoId.visibility = View.VISIBLE
        }
        if (SelectionStore.getItems().isEmpty()) {
            layoutContact.visibility = View.GONE
        } else {
            layoutContact.visibility = View.VISIBLE
        }
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip, replacing whatever was there,
     * and confirms with a toast.
     */
    fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        ToastUtil.show(mContext.getString(R.string.rythmix_toast_copy_success))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        record("back")
    }

    /**
     * Order matters: the layout must be set before initView binds its views, the views must be
     * bound before setListener uses them, and the billing listener and receiver registered here
     * are removed in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyTo(window)
        setContentView(R.layout.home_setting_act)
        initView()
        setListener()

        BillingManager.addListener(onBillingListener)

        initRecyclerView()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(customReceiver, IntentFilter("CUSTOM_CONTACT_LIST_UPDATE"))
    }

    /**
     * Of its callbacks, only onFetchPurchase does any work; the ready and purchase-result
     * callbacks are left empty on this screen.
     */
    private val onBillingListener = object : BillingClientListener {
        override fun onClientReady() {
        }

        override fun onPurchaseResult(
            publishSteps: Int, freeCredits: Boolean, orderId: String?, productType: String?
        ) {

        }

        // Dismisses the loading view on every fetch, then acts only when the fetch was started by
        // the restore button on this screen.
        override fun onFetchPurchase(success: Boolean) {
            dismissLoading()
            // Clearing the flag right after the check means one restore tap yields at most one
            // dialog.
            if (!isClickRestore) return
            isClickRestore = false

            refreshVipUi()

            // After refreshing the banner, a purchase found by the restore shows a dialog with the
            // subscription time from PurchaseRepository, and no purchase shows the restore-failed
            // dialog.
            if (BillingManager.isPurchased()) {
                lifecycleScope.launch {
                    withContext(Dispatchers.Main) {
                        AlertDialog.Builder(
                            this@SettingAct, R.style.CustomAlertDialogTheme
                        )
                            .setTitle(getString(ResR.string.str_vip_dialog_title))
                            .setMessage(
                                getString(
                                    ResR.string.str_vip_dialog_end_tip,
                                    PurchaseRepository.getSubscribePurchaseTime()
                                )
                            )
                            .setPositiveButton(getString(ResR.string.meme_zoo_edit_sure)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                }
            } else {
                lifecycleScope.launch {
                    withContext(Dispatchers.Main) {
                        AlertDialog.Builder(
                            this@SettingAct,
                            R.style.CustomAlertDialogTheme
                        )
                            .setTitle(getString(ResR.string.str_vip_restore_fail_title))
                            .setMessage(getString(ResR.string.str_vip_restore_fail_description_gp))
                            .setPositiveButton(getString(ResR.string.meme_zoo_edit_sure)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Undoes both registrations from onCreate, so this activity is not kept by BillingManager or
     * the broadcast manager after it closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        BillingManager.removeListener(onBillingListener)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(customReceiver)
    }

    /**
     * Resetting count here means the ten taps must all happen within one visit; the banner is
     * refreshed because purchase state may change while the screen is hidden.
     */
    override fun onResume() {
        super.onResume()
        count = 0
        refreshVipUi()
    }

    /**
     * Picks the banner text, logo and tip from BillingManager.isPurchased(), with one set of
     * resources for members and another for everyone else.
     */
    fun refreshVipUi() {
        if (BillingManager.isPurchased()) {
            tvVipShow.text = getString(ResR.string.rythmix_str_go)
            ivVipLogoShow.setImageResource(R.drawable.icon_setting_vip_logo2)
            tvVipTips.text = getString(ResR.string.rythmix_str_getmorecredits)
        } else {
            tvVipShow.text = getString(ResR.string.rythmix_str_getPro)
            ivVipLogoShow.setImageResource(R.drawable.icon_setting_vip_logo1)
            tvVipTips.text = getString(ResR.string.rythmix_banner_pro)
        }
    }

    /**
     * With a zh_TW default locale, a URL holding language=en becomes language=zh-TW, and for any
     * other locale it becomes language=en; a URL without language= gets ?language= and the code
     * appended.
     */
    fun updateLanguageInUrl(url: String): String {
        // 繁体中文使用 zh-TW，其余使用 en
        var languageCode = "en"
        if(LocaleUtils.getDefaultLanguageCountry() == "zh_TW"){
            languageCode = "zh-TW"
        }

        // 检查 URL 是否包含 language 参数
        return if (url.contains("language=")) {
            // 替换现有的 language 参数
            val regex = Regex("language=[a-zA-Z]{2}")
            url.replace(regex, "language=$languageCode")
        } else {
            // 如果没有 language 参数，则添加新的
            "$url?language=$languageCode"
        }
    }



    /**
     * Shows loading, applies the chosen locale with LocaleManager, waits, then restarts the app;
     * the coroutine runs on Dispatchers.Main, so these UI calls run on the main thread.
     */
    internal fun restartApp(selectedLanguage: LanguageDialog.LanguageBean, isUseSystemLanguage: Boolean = false) {
        CoroutineScope(Dispatchers.Main).launch {
            showLoading()
            LocaleManager
                .applyLocale(
                    this@SettingAct,
                    Locale(selectedLanguage.language, selectedLanguage.country),
                    true,
                    isUseSystemLanguage
                )
            // Waits a fixed 2000 ms between applying the locale and restarting, and the loading
            // view stays visible during that time.
            kotlinx.coroutines.delay(2000)
            dismissLoading()
            LocaleManager.restartApp(this@SettingAct)
        }
    }

    /**
     * Only passes the call on to the superclass, so closing this screen adds no extra step.
     */
    override fun finish() {
        super.finish()
    }

}
