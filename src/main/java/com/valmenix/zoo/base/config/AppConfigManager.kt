/*
 * Keeps app-config feature flags in one singleton and loads the remote config that sets them.
 * fetchAppConfig runs the request on the io scheduler, copies each returned key into configMap and
 * saves the map to prefs; if the request fails, it reloads configMap from that saved copy instead.
 * applyAppConfig is a separate step: it parses a response's efficacyList JSON into the public
 * flags and freeCredit, then reads abId and registerTime from traces. Any flag whose key is absent
 * keeps its previous value.
 */
package com.valmenix.zoo.base.config

import appkey.AppKeyHelper
import com.google.gson.JsonObject
import com.valmenix.zoo.base.mediasource.MediaSourceProxy
import com.valmenix.zoo.base.support.AppStateModel
import com.dordeno.mobile.platform.support.api.model.AppConfigResponse
import com.jallarix.support.ktx.getApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import app.kv.AppPrefs
import app.kv.PrefsStore
import app.locale2.LocaleUtils
import org.json.JSONObject
import route.RouteManagerApi
import session.UserSession

/**
 * AppConfig相关
 */
object AppConfigManager {

    var guide = false
    var prireTro = false
    var aiCover = false
    var defaultFunction = false
    var open = false

    var first2MusicPlaySub = false
    var newSubscribe = false
    var newAudioSub = false

    /**
     * Stays 0 until a config with freeCredit.free is applied.
     */
    var freeCredit = 0

    //投放页
    const val PAGE_CLOSE = "pageclose"
    const val NORMAL_VIP_PAGE = "normalvippage"
    const val FUNCTION_CLOSE = "functionClose"
    /**
     * Empty until a trace with sceneCode "freeCredit" and an abIds array is parsed.
     */
    var abId = ""

    //注册时间
    var registerTime = ""
    /**
     * On success, fetched keys are added to or overwrite this map, and older keys not in the
     * response remain; on failure the whole map is replaced by the saved copy.
     */
    private var configMap = mutableMapOf<String, Any>()

    /**
     * 读取 app config
     */
    fun fetchAppConfig() {
        // ignoreElement turns the Single into a Completable, and the empty error handler in
        // subscribe swallows failures, so the caller only ever sees the prefs fallback.
        getAppConfig()
            .doOnSuccess {
                it.keySet().forEach { key ->
                    configMap[key] = it[key]
                }
                // Saves the whole merged map, including keys kept from earlier fetches.
                PrefsStore(getApplication()).putObjectMap("KEY_APPCONFIG", configMap)
            }
            .doOnError {
                configMap = PrefsStore(getApplication()).getObjectMap("KEY_APPCONFIG").toMutableMap()
            }
              .ignoreElement()
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * 获取AppConfig
     */
    private fun getAppConfig(): Single<JsonObject> {
        val userInfo = UserSession.getDeviceUserInfo()
        // With no device user info, an empty deviceId is sent.
        val deviceId = userInfo?.deviceId ?: ""
        val country = RouteManagerApi.getZoneCode()
        AppStateModel.getInstance().getZoneCode()
        val language = LocaleUtils.getAppLanguage()
        MediaSourceProxy.isAudienceBuyUser().toString()
        // Falls back to AppConfigService.BASE_URL when getBaseUrl returns null; isNewUser is
        // always sent as "false".
        return AppConfigService.fetchAppConfig(ServerUrls.getBaseUrl() ?: AppConfigService.BASE_URL,
            mapOf("appKey" to AppKeyHelper.getFullAppKey(), "appSecret" to "", "deviceId" to deviceId,
                "countryCode" to country, "lang" to language, "isNewUser" to "false"))
    }

    /**
     * 解析AppConfig配置
     */
    fun applyAppConfig(appConfigResponse: AppConfigResponse) {
        var serialize: Any? = null
        // Returns with no flag changed when data or efficacyList is null.
        if (appConfigResponse.data == null || appConfigResponse.data.efficacyList == null) {
            return
        }
        serialize = appConfigResponse.data.efficacyList
        // Re-parses efficacyList from its string form; invalid JSON makes JSONObject throw, and
        // nothing here catches it.
        val json = JSONObject(serialize.toString())
        //vipFreeFunctionOpen
        if (json.has("vipFreeFunctionOpen")) {
            // The value is a JSON string holding a nested object, so it is read with getString and
            // parsed again. For example, {"guide":1,"open":0} gives guide = true and open = false,
            // and any value other than 1 counts as false.
            val vipFreeFunctionOpen = JSONObject(json.getString("vipFreeFunctionOpen"))
            if (vipFreeFunctionOpen.has("guide")) {
                guide = vipFreeFunctionOpen.getInt("guide") == 1
            }
            if (vipFreeFunctionOpen.has("priretro")) {
                prireTro = vipFreeFunctionOpen.getInt("priretro") == 1
            }
            if (vipFreeFunctionOpen.has("aicover")) {
                aiCover = vipFreeFunctionOpen.getInt("aicover") == 1
            }
            if (vipFreeFunctionOpen.has("default")) {
                defaultFunction = vipFreeFunctionOpen.getInt("default") == 1
            }
            if (vipFreeFunctionOpen.has("open")) {
                open = vipFreeFunctionOpen.getInt("open") == 1
            }
        }
        if (json.has("freeCredit")) {
            // Also a nested object encoded as a string; only its "free" count is read and stored
            // as is.
            val vipFreeFunctionOpen = JSONObject(json.getString("freeCredit"))
            if (vipFreeFunctionOpen.has("free")) {
                freeCredit = vipFreeFunctionOpen.getInt("free")
            }
        }
        if (json.has("newSubscribe")) newSubscribe = json.getInt("newSubscribe") == 1
        // The key starts with an upper-case N, unlike the field name.
        if (json.has("NewAudioSub")) newAudioSub = json.getInt("NewAudioSub") == 1
        if (json.has("first2MusicPlaySub")) first2MusicPlaySub = json.getInt("first2MusicPlaySub") == 1

        // 获取abid
        if (appConfigResponse.data.traces == null || appConfigResponse.data.traces.isEmpty()) return
        // Every trace is checked, so if several match, the last matching one sets abId and
        // registerTime.
        for (trace in appConfigResponse.data.traces) {
            if (trace.sceneCode != "freeCredit") continue
            val trace1 = JSONObject(trace.trace)
            if (!trace1.has("abIds")) continue
            // Takes the first abIds entry and keeps only the text after its first dash: "exp-12"
            // becomes "12" and "a-b-c" becomes "b-c"; an entry without a dash is kept whole.
            abId = trace1.getJSONArray("abIds")[0].toString()
            val index = abId.indexOf("-")
            if (index != -1) abId =
                abId.substring(index + 1, abId.length)
            // getString throws if the trace has no "t" key.
            registerTime = trace1.getString("t")
            //保存注册打点时间
            val localTime: String = AppPrefs.getString("AB_REGISTER_TIME", "")
            // The first register time ever seen is saved; later runs replace registerTime with
            // that saved value, so registerTime stays fixed across launches.
            if (localTime.isEmpty()) {
                AppPrefs.putString("AB_REGISTER_TIME", registerTime)
            } else {
                // 使用已保存的注册时间
                registerTime = localTime
            }
        }
    }
}
