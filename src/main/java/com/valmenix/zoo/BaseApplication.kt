/*
 * Sets up process-wide services for the app in a fixed order. attachBaseContext publishes the
 * application and gives the utility helpers a context before onCreate runs. onCreate then
 * initializes notifications, routing, preferences, databases, HTTP, attribution, billing,
 * analytics, optional debug logging and a media controller. It finally starts one background
 * coroutine that runs template setup, engine SDK setup and asset installation one after another.
 * Push, remote app config and behavior sensors wait for a callback chain: the route center becomes
 * ready, then the device registers, then initAppServices runs.
 */
package com.valmenix.zoo

import analytics2.SensorBehaviorInitializer
import analytics.SensorTracker
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import appconfig.AppConfigHelper
import appkey.AppKeyHelper
import app.asset.AssetPaths
import app.billing.BillingManager
import channel.ChannelHelper
import clip.ClipUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.valmenix.module_device.RouteConfigProxy
import com.valmenix.module_device.login.DeviceProxy
import com.valmenix.zoo.base.ActivityStack
import com.valmenix.zoo.base.mediasource.MediaSourceProxy
import com.valmenix.zoo.base.config.AppConfigManager
import com.valmenix.zoo.module_template.ParamProvider
import com.dordeno.engine.component.enginebasic.ESSdkClient
import com.dordeno.engine.component.template.XytInstallListener
import com.dordeno.engine.component.template.XytManager
import com.dordeno.engine.component.template.sp._XytSharedPref
import com.dordeno.engine.component.template.util._XytUtil
import com.dordeno.mobile.component.oss.UploadDispatcher
import com.dordeno.mobile.component.push.PushConfig
import com.dordeno.mobile.component.push.PushTokenReportConfig
import com.dordeno.mobile.component.push.PushFacade
import com.dordeno.mobile.component.utils.AppUtils
import com.dordeno.mobile.engine.listener.IEditTemplateListener
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.route.RouteCallback
import com.dordeno.mobile.platform.support.AppConfigCallback
import com.dordeno.mobile.platform.util.QVAppRuntime
import com.dordeno.jallarix.common.UserBehaviorLog
import com.dordeno.jallarix.sdk.IEditWorkpathConfigLister
import app.database.AppDatabases
import app.EngineConfig.EngineConfigBuilder
import app.EngineFacade
import app.global.AppEnv
import app.geometry.GeometryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.kv.AppPrefs
import app.lifecycle.ActivityLifecycleObserver
import app.locale2.LocaleUtils
import me.wcy.music.service.MusicMediaService
import app.network.DordeNoHttpConfig
import app.player.PlayerHolder
import app.project.workspace.ProjectDbManager
import route.RouteManagerApi
import session.UserSession
import app.setting.VivaSettingLoader
import app.prefs.NotificationManagerHelper
import app.template.TemplateManager
import todo.TodoLauncher
import weblog.WebLogger
import workpath.AppConfig
import app.workspace.DatabaseHolder

class BaseApplication : Application() {

    companion object {
        /**
         * The same name goes to both NotificationManagerHelper.init and EngineConfigBuilder, so
         * changing it affects both.
         */
        const val APP_NAME = "rythmix"
        var instance: BaseApplication? = null
    }

    /**
     * attachBaseContext runs before onCreate, so AppEnv.application and these helpers are ready
     * for everything onCreate starts.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        AppEnv.application = this
        AppUtils.init(this)
        ClipUtils.init(this)
    }

    /**
     * Reads the settings model and turns on the web logger and behavior-log debug output only when
     * mLoggerEnable is true; otherwise it does nothing.
     */
    fun initDebugWebLog() {
        val model = VivaSettingLoader.loadModel(this)
        if (model.mLoggerEnable) {
            Log.e("jdoe", "initDebugWebLog")
            WebLogger.init(this, "1.0", 73)
            UserBehaviorLog.setLoggerDebug(true)
        }
    }

    fun initMusicService() {
        // The token points at MusicMediaService inside this app, and buildAsync connects without
        // blocking onCreate.
        val sessionToken = SessionToken(this, ComponentName(this, MusicMediaService::class.java))
        val controllerFuture =
            MediaController.Builder(this, sessionToken).buildAsync()
        // With directExecutor the listener runs on whichever thread completes the future, as soon
        // as the connection finishes.
        controllerFuture.addListener({ attachMediaController(controllerFuture) }, MoreExecutors.directExecutor())
    }

    private fun attachMediaController(
        controllerFuture: ListenableFuture<MediaController>
    ) {
        // get() does not wait here because the listener only fires after the future is done, but
        // it throws if the connection failed.
        val player = controllerFuture.get()
        PlayerHolder.attachPlayer(player)
    }

    override fun onCreate() {
        super.onCreate()
        // This runs first because the workpath config built in initSdkClient later reads its path
        // properties.
        NotificationManagerHelper.init(this, APP_NAME, false)
        registerActivityLifecycleCallbacks(ActivityLifecycleObserver())

        ARouter.init(this)
        AppPrefs.init(this)
        GeometryUtils.init(this)
        AppDatabases.initDatabases(this)
        DordeNoHttpConfig.init(this)
        MediaSourceProxy.requestAttribution(this, object : MediaSourceProxy.DispatchListener {
            override fun onDeepLink() {
                val todoLauncher =
                    TodoLauncher()
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    val topActivity: Activity? =
                        ActivityStack.getInstance().getTopActivity()
                    todoLauncher.launch(topActivity as FragmentActivity)
                }
            }
        })
        ChannelHelper.init(this)
        // Starts the deferred chain: when the route center calls back, handleRouteCallback
        // registers the device, and that in turn runs initAppServices.
        RouteConfigProxy.initRouteCenter { handleRouteCallback(it) }

        // BillingManager.init runs here and again in initAppServices after device registration.
        BillingManager.init(this)
        SensorTracker.init(this)

        initDebugWebLog()

        initMusicService()
        UploadDispatcher.init(this, null)
        // Called after BillingManager.init above, in the same thread, so billing is already
        // initialized when used templates load.
        BillingManager.loadUsedTemplates()
        // Errors of the startup job are ignored
        GlobalScope.launch {
            initCountryAsync(this@BaseApplication)
            initSdkAsync(this@BaseApplication)
            installAssetsAsync(this@BaseApplication)
        }.invokeOnCompletion { }
    }


    /**
     * 获取国家码,提供国家码参数
     */
    suspend fun initCountryAsync(application: BaseApplication) {
        // Works on the instance it is given rather than on this; onCreate passes
        // this@BaseApplication, so both are the same object.
        application.initCountryInfo()
    }

    /**
     * 初始化sdk
     */
    suspend fun initSdkAsync(application: BaseApplication) {
        // Same delegation pattern as initCountryAsync, forwarding to initSdkClient.
        application.initSdkClient()
    }

    /**
     * 初始化模板
     */
    suspend fun installAssetsAsync(application: BaseApplication) {
        // Same delegation pattern, forwarding to installAssetsIfUpdated.
        application.installAssetsIfUpdated()
    }

    /**
     * DatabaseHolder is initialized before TemplateManager on the IO dispatcher. The zone code
     * goes in twice: once as a value read at init time, and once through the provider, which reads
     * the current zone code and language each time it is asked.
     */
    suspend fun initCountryInfo() {
        withContext(Dispatchers.IO) {
            DatabaseHolder.init(this@BaseApplication)
            TemplateManager.init(this@BaseApplication,
                RouteManagerApi.getZoneCode(),
                object : ParamProvider {
                    override fun getCountryCode(): String {
                        return RouteManagerApi.getZoneCode()
                    }

                    override fun getLang(): String {
                        return LocaleUtils.getAppLanguage()
                    }
                })
        }
    }


    suspend fun initSdkClient() {
        withContext(Dispatchers.IO) {
            // The listener lets the engine turn template ids into files through XytManager. Export
            // and hardware codec are turned off in this config.
            EngineFacade.init(this@BaseApplication,
                EngineConfigBuilder(APP_NAME)
                    .withTemplateListener(object : IEditTemplateListener {
                        // Looks up template info by numeric id and returns its file path
                        // unchanged. For an unknown id, getXytInfo gives null, filePath is null,
                        // both error logs fire, and null goes back to the engine.
                        override fun getTemplatePath(ttid: Long): String? {
                            val filePath = XytManager.getXytInfo(ttid)?.filePath
                            if (TextUtils.isEmpty(filePath)) {
                                Log.e(
                                    "IEditTemplateListener",
                                    "TemplateMgr id=" + ttid + ",ttid=" + XytManager.ttidLongToHex(
                                        ttid
                                    ) + ",getTemplatePath =" + filePath
                                )
                            }
                            if (TextUtils.isEmpty(filePath)) {
                                Log.e(
                                    "IEditTemplateListener",
                                    "getTemplatePath id=" + ttid + ",ttid=" + XytManager.ttidLongToHex(
                                        ttid
                                    ) + ",filePath is null"
                                )
                            }
                            return filePath
                        }

                        override fun getTemplateExternalFile(
                            ttid: Long,
                            groupCode: Int,
                            itemIndex: Int
                        ): String? {
                            // The external item path is looked up by template id, group code and
                            // item index, and is logged on every call, even when it is found.
                            val itemPath: String? = XytManager.getExtInfo(ttid, groupCode, itemIndex)
                            Log.e(
                                "IEditTemplateListener",
                                "getTemplateExternalFile templateID=" + XytManager.ttidLongToHex(
                                    ttid
                                ) + ",subTemplateID=" + groupCode + ",fileID=" + itemIndex + ",filePath=" + itemPath
                            )
                            return itemPath
                        }

                        // Always returns an empty name, whatever the language id.
                        override fun getTemplateDisplayName(langID: Int): String {
                            return ""
                        }

                        override fun getTemplateFilePath(
                            context: Context?,
                            publisherName: String?,
                            projectName: String?
                        ): String? {
                            // Always returns null, so the engine gets no file path from publisher
                            // and project names.
                            return null
                        }

                        // Reverse of the id lookup: a hex id string maps to its numeric id, and
                        // -1L is returned when no template matches.
                        override fun getTemplateID(ttidHexString: String?): Long {
                            val xytInfo = XytManager.getXytInfo(ttidHexString)
                            return xytInfo?.ttidLong ?: -1L
                        }
                    })
                    .withExportEnabled(false)
                    .withHwCodecEnabled(false)
                    .withFontPath("tap to add text")
                    .build())

            // Must follow EngineFacade.init because it reads the engine's VCM config; the
            // completion lambda is empty.
            ProjectDbManager.getInstance().init(
                this@BaseApplication,
                EngineFacade.getVcmConfig().getConfig()
            ) {
            }

            // Each path is read from the NotificationManagerHelper singleton at call time, not
            // copied when this object is created, so the SDK always sees the helper's current
            // values.
            val workpathConfig = object : IEditWorkpathConfigLister {
                override fun getAppDataPath(): String {
                    return NotificationManagerHelper.getInstance().APP_DATA_PATH
                }

                override fun getPrivateRootPath(): String {
                    return NotificationManagerHelper.getInstance().APP_PRIVATE_ROOT_PATH
                }

                override fun getCachePath(): String {
                    return NotificationManagerHelper.getInstance().APP_CACHE_PATH
                }

                override fun getExportPath(): String {
                    return NotificationManagerHelper.getInstance().xyExportPath
                }

                override fun getMediaSavePath(): String {
                    return NotificationManagerHelper.getInstance().mediaSavePath
                }


                override fun getMediaStorageRelativePath(): String {
                    return NotificationManagerHelper.getInstance().mediaStorageRelativePath
                }


                override fun getAudioSavePath(): String {
                    return NotificationManagerHelper.getInstance().audioSavePath
                }

            }

            Log.d("ssss", "sssssss8")

            // 初始化 SKD 相关路径
            AppConfig.workpathConfig = workpathConfig

            // Must come after EngineFacade.init and after AppConfig.workpathConfig is set, since
            // it takes the engine from getQEngine. SDK events are forwarded as key-value events to
            // UserBehaviorLog.
            ESSdkClient.getInstance().init(
                this@BaseApplication,
                ESSdkClient.Builder()
                    .setEngine(EngineFacade.getQEngine())
                    .setEventListener { eventName, eventAttrs ->
                        UserBehaviorLog.onKVEvent(
                            eventName,
                            eventAttrs
                        )
                    }
                    .setUploader { list, taskId, listener -> }
                    .setDownloader { list, taskId, listener -> }
            )

            // Called last in the block, after the engine and the SDK client have both been
            // initialized.
            EngineFacade.createGlobalGalbeRio()
        }
    }

    /**
     * The callback type is not examined: every route callback registers the device, and
     * initAppServices runs from the registration callback.
     */
    private fun handleRouteCallback(type: RouteCallback.Type) {
        //路由配置就绪后再初始化相关sdk
        DeviceProxy.register {
            initAppServices()
        }
    }

    /**
     * Runs only after device registration, so the device user info read here for the push token
     * and the register time is available at this point.
     */
    private fun initAppServices() {
        BillingManager.init(this)

        // Push starts once the device is registered: its token goes out with the device's duid.
        PushFacade.init(this, PushConfig.PushConfigBuilder().setClientListener(AppPushClientListener()).build())
        // Product id, device id and zone code are converted to strings where present; a missing
        // product id or device user info is passed as null.
        PushFacade.reportToken(this, PushTokenReportConfig.PushConfigBuilder(DordeNoHttpCore.getHttpConfig()?.productId?.toString(),
            AppKeyHelper.getAppKey(), UserSession.getDeviceUserInfo()?.duid?.toString(), RouteManagerApi.getZoneCode(), null).build())

        // True only when the runtime is in first-launch mode; it is passed to the config fetch as
        // its new-instance request flag. A missing register time is sent as -1.
        val newInstanceAppConfigRequest = QVAppRuntime.isRunMode(QVAppRuntime.RunMode.FIRST_LAUNCH)
        AppConfigHelper.fetchAppConfigWithTimeout(
            RouteManagerApi.getZoneCode(),
            LocaleUtils.getAppLanguage(),
            1,
            null,
            newInstanceAppConfigRequest,
            false,
            true,
            UserSession.getDeviceUserInfo()?.registerTime ?: -1, object :
                AppConfigCallback {
                // The result code is ignored: whatever config is cached at that moment is applied,
                // whether or not the fetch succeeded.
                override fun onResult(code: Int) {
                    AppConfigManager.applyAppConfig(AppConfigHelper.getCachedConfig())
                }
            })

        SensorBehaviorInitializer.init()
    }



    /**
     * Compares the installed app version code with the last one stored and installs the bundled
     * assets only when they differ. For example, a stored 5 and a current 6 trigger an install,
     * while equal codes skip it. The listener only logs success or failure, so a failed install is
     * not retried here.
     */
    suspend fun installAssetsIfUpdated() {
        withContext(Dispatchers.IO) {
            val versionCode = _XytUtil.getVersionCode(this@BaseApplication)
            val lastInstallVersionCode =
                _XytSharedPref.getInstance().getLastVersionCode(false)
            Log.d("ssss", "sssssss9")

            if (versionCode != lastInstallVersionCode ) {
                XytManager.installAsset(AssetPaths.ASSET_PATHS, object : XytInstallListener {
                    override fun onFailed(code: Int, errMsg: String) {
                        Log.d("ssss", "sssssss12")
                    }

                    override fun onSuccess() {
                        Log.d("ssss", "sssssss11")
                    }
                })
            }

        }
    }
}
