/*
 * Builds JSON request bodies for the song service's task, asset, collection, rating, banner,
 * short-link and other endpoints, and returns each call as an RxJava Single. Each request method
 * follows the same path: it fills a JSONObject, passes it with the endpoint path to
 * PostParamsBuilder.buildRequestBodyWithoutUser, gets the SongApi service for that same path from
 * DordeNoHttpCore, and wraps the service call's Single with generateBillingErrorSingle. The object
 * keeps no state of its own. The submit methods read AppPrefs, the granted permissions and
 * BillingManager values each time they are called. Any exception thrown while a request is built
 * comes back as Single.error instead of being thrown, and the Async variants add io scheduling and
 * a mapping step on top of the synchronous queries.
 */
package app.song.api

import app.kv.AppPrefs
import app.permission.PermissionConfig
import app.billing.BillingManager
import app.billing.generateBillingErrorSingle
import com.priretro.ailab.net.SongApi
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.valmenix.zoo.base.model.AssetTasksTarnsReqItem
import com.valmenix.zoo.base.model.AssetTasksTarnsResponse
import com.valmenix.zoo.base.model.BannerConfig
import com.valmenix.zoo.base.model.CoverTaskResponse
import com.valmenix.zoo.base.model.LinkCommitResponse
import com.valmenix.zoo.base.model.LinkTaskResponse
import com.valmenix.zoo.base.model.MachineReviewResponse
import com.valmenix.zoo.base.model.MachineReviewResultResponse
import com.valmenix.zoo.base.model.QueryRateScoreReq
import com.valmenix.zoo.base.model.RateScoreResponse
import com.valmenix.zoo.base.model.ShortUrlResponseInfo
import com.valmenix.zoo.base.model.SongResponseInfo
import com.valmenix.zoo.base.model.SongResponseInfoForCode
import com.valmenix.zoo.base.model.SongResponseInfoForLike
import com.valmenix.zoo.base.model.SubmitRateScoreReq
import com.valmenix.zoo.base.model.SubmitRateScoreResponse
import com.valmenix.zoo.base.model.TaskListCoverResponse
import com.valmenix.zoo.base.model.TaskListResponse
import com.valmenix.zoo.base.model.TaskResponse
import com.valmenix.zoo.base.model.TaskResponseList
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.dordeno.mobile.platform.httpcore.BaseResponse
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.jallarix.support.ktx.getApplication
import common.HttpCoreLog
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

/**
 * 歌曲相关 API 封装类
 */
object SongApiRepository {

    /**
     * 获取任务列表
     */
    fun getTaskList(): Single<TaskListResponse> {
        // The body is built as soon as this method is called, not on subscribe. An exception from
        // JSON building or from the service lookup is caught and returned as an errored Single, so
        // callers see every failure through the stream.
        return try {
            val jsonObject = JSONObject()
            // taskState is sent as the array [0, 1]. queryCoverTaskList sends a single number 0
            // under the same key instead.
            val taskStateArray = JSONArray().apply {
                put(0)
                put(1)
            }
            jsonObject.put("taskState", taskStateArray)
            // The request asks only for page 1 with pageSize 100, and nothing here asks for later
            // pages.
            jsonObject.put("pageNum", 1)
            jsonObject.put("pageSize", 100)
            // taskType goes as the string "0" and type as the number 202, so the two keys carry
            // different JSON types.
            jsonObject.put("taskType", "0")
            jsonObject.put("type", 202)

            // The same path string goes to the body builder and to getServiceInstance. Every
            // method below repeats this pairing, so changing an endpoint means editing both
            // strings.
            val string = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/make/v2/taskList", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/make/v2/taskList")
                    .postTaskList(string)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 获取任务结果详情
     */
    fun getTaskResult(businessId: String): Single<TaskResponse> {
        return try {
            val jsonObject = JSONObject()
            // One id per call. getTaskResults sends a list under businessIds to the plural details
            // path.
            jsonObject.put("businessId", businessId)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/make/v2/task/result/detail", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/make/v2/task/result/detail")
                    .postTaskResultDetail(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 批量获取任务结果详情
     */
    fun getTaskResults(businessIds: List<String>): Single<TaskResponseList> {
        return try {
            val jsonObject = JSONObject()
            // JSONArray(Collection) copies the list in order. An empty list is sent as
            // businessIds: [].
            jsonObject.put("businessIds", org.json.JSONArray(businessIds))
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/make/v2/task/result/details", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/make/v2/task/result/details")
                    .postTaskResultDetails(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 请求歌曲分页列表
     */
    fun requestSongPage(sourceType: Int, pageSize: Int, pageNum: Int, relationCode: String? = "", type: Int): Single<SongResponseInfo> {
        return try {
            val jsonObject = JSONObject()
            // This array holds type but is never put into the body. Only the plain type number
            // below is sent.
            val jsonArray = JSONArray().apply {
                put(type)
            }
            // sourceType, pageSize and pageNum are sent as strings, while type and descType are
            // sent as numbers. For example, pageNum 2 goes as "2".
            jsonObject.put("sourceType", sourceType.toString())
            jsonObject.put("type", type)
            jsonObject.put("pageSize", pageSize.toString())
            jsonObject.put("pageNum", pageNum.toString())
            jsonObject.put("descType", 1)
            // TextUtils.isEmpty is true for both null and "", so the !! below runs only for a
            // non-empty code. That code is sent as a one-element relationCodeList. Otherwise the
            // key is left out.
            if (!TextUtils.isEmpty(relationCode)) {
                val array = JSONArray()
                array.put(relationCode!!)
                jsonObject.put("relationCodeList", array)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/asset/page", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/asset/page")
                    .getSongList(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 检查所需权限是否均已授予
     */
    fun checkPermissions(context: Context): Boolean {
        // Returns false at the first permission that is not granted. Returns true only when every
        // listed permission is granted, which includes the case where
        // PermissionConfig.permissions() lists none.
        val permissions = PermissionConfig.permissions()
        for (i in permissions) {
            if (ContextCompat.checkSelfPermission(context, i) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * 提交机器审核
     */
    fun submitMachineReview(url: List<String>): Single<MachineReviewResponse> {
        return try {
            val jsonObject = JSONObject()
            // The list is copied in order into urlList, and type is fixed at 2.
            jsonObject.put("urlList", org.json.JSONArray(url))
            jsonObject.put("type", 2)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/review/machine/review", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/review/machine/review")
                    .machineReview(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 查询机器审核结果
     */
    fun queryMachineReviewResult(taskId: String): Single<MachineReviewResultResponse> {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("taskId", taskId)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/review/machine/queryResult", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/review/machine/queryResult")
                    .machineReviewResult(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 提交音色克隆任务
     */
    fun submitVoiceCloneTask(audioUrl: String, userIsVip: Boolean? = false): Single<CoverTaskResponse> {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("taskMode", "CloneVoice")
            // consumeRights 1 and currentRightsType 0 are fixed here. Unlike the cover, split and
            // song submissions, no commodityKey, commodityVer, rightsKey or needPush is sent.
            jsonObject.put("consumeRights", 1)
            jsonObject.put("currentRightsType", 0)
            val reportRequestExt = JSONObject()
            // org.json removes a key whose value is null, so userIsVip = null leaves reportExtend
            // as "{}". reportExtend is nested as a JSON string, not as an object.
            reportRequestExt.put("user_is_vip", userIsVip)
            jsonObject.put("reportExtend", reportRequestExt.toString())

            // JSONObject.quote wraps audioUrl in quotes and escapes quotes, backslashes and
            // control characters, so any URL keeps the template valid JSON. Events are listed in
            // the order 137, 134, 83.
            val dagListJsonStr = """
                   [
                       {
                           "process_event_type": 137,
                           "voice_demucs_event": {
                               "voice_url": ${JSONObject.quote(audioUrl)}
                           }
                       },
                       {
                           "process_event_type": 134,
                           "resemble_enhance_event": {
                               "model_type": 0,
                               "remove_breathe": false,
                               "loudness": 0.0
                           }
                       },
                       {
                           "audio_whisper_event": {
                               "enable_new_version": true,
                               "op_type": 0,
                               "out_format": "json",
                               "segmentation": false,
                               "ref_voice": true
                           },
                           "process_event_type": 83
                       }
                   ]
               """.trimIndent()
            // The text is parsed by Gson and then reparsed by org.json from toString(), so events
            // goes into the body as a real JSON array. A malformed template would throw here and
            // come back as Single.error.
            val events = JsonParser.parseString(dagListJsonStr).asJsonArray
            jsonObject.put("events", org.json.JSONArray(events.toString()))
            // Each lookup entry names one event and maps some of its input fields to path strings.
            // resemble_enhance_event's voice_url maps to "$.voice_demucs_result.people_voice_url",
            // and audio_whisper_event's audio_url maps to "$.voice_resemble_enhance.url". The
            // entries follow the same order as events.
            val lookUpJsonStr = """
                [
                    {
                        "event": "voice_demucs_event",
                        "map":{}
                    },
                    {
                        "event": "resemble_enhance_event",
                        "map": {
                            "voice_url": "$.voice_demucs_result.people_voice_url"
                        }
                    },
                    {
                        "event": "audio_whisper_event",
                        "map": {
                            "audio_url": "$.voice_resemble_enhance.url"
                        }
                    }
                ]
            """.trimIndent()
            val lookup = JsonParser.parseString(lookUpJsonStr).asJsonArray
            jsonObject.put("lookup", org.json.JSONArray(lookup.toString()))

            // audioUrl is sent a second time as the only datas item. Here org.json does the
            // escaping.
            val attachments = org.json.JSONArray().apply {
                val item = JSONObject().apply { put("url", audioUrl) }
                put(item)
            }
            jsonObject.put("datas", attachments)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/simple/make/async", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/simple/make/async")
                    .postCoverCommit(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 提交 Cover 任务
     */
    fun submitCoverTask(rightsType: Int, songUrl: String, coverUrl: String, at: String?, userIsVip: Boolean? = false, isCustom: Boolean? = false, info: QETemplateInfo? = null): Single<CoverTaskResponse> {
        try {
            // needPush is true when every permission is granted or when KEY_REQUEST_NOTIFICATION
            // is true, and that preference defaults to true when unset. It is false only when a
            // permission is missing and the preference was stored as false.
            val requestNotification = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
            val needPush = checkPermissions(getApplication()) || requestNotification
            val jsonObject = JSONObject()
            val reportRequestExt = JSONObject()
            reportRequestExt.put("user_is_vip", userIsVip)
            jsonObject.put("reportExtend", reportRequestExt.toString())
            jsonObject.put("modeVersion", 1)
            jsonObject.put("needPush", needPush)
            // The custom branch runs when isCustom is true or null, or when info is null. Example:
            // isCustom = false with a non-null info takes the template branch, while isCustom =
            // null always takes this branch.
            if (isCustom != false || info == null) {
                val modeContext = JSONObject()
                modeContext.put("queueSuffix", "Rythmix")
                modeContext.put("sourceAudioUrl", songUrl)
                // coverUrl is sent only on this branch, as timbreUrl. subType "ziyan" is also set
                // only here, so the template branch uses neither.
                modeContext.put("timbreUrl", coverUrl)
                jsonObject.put("subType", "ziyan")
                jsonObject.put("modeContext", modeContext)
            } else {
                // templateExtend must hold JSON object text. If it does not, the JSONObject
                // constructor throws and the method returns Single.error.
                val templateJson = JSONObject(info.templateExtend)
                // If clientRequestParam is missing, neither modeContext nor subType is sent. The
                // body then carries only the fields set before and after this block.
                if (templateJson.has("clientRequestParam")) {
                    val modeContext = JSONObject()
                    val clientRequestParam: JSONObject = templateJson.getJSONObject("clientRequestParam")
                    // Every clientRequestParam key is copied to the top level, so the template can
                    // overwrite reportExtend, modeVersion and needPush set above. Keys put after
                    // this block (datas, taskExtra, taskMode, currentRightsType and the commodity
                    // and rights fields) overwrite template values of the same name.
                    for (key in clientRequestParam.keys()) {
                        jsonObject.put(key, clientRequestParam.get(key))
                    }
                    // modeContext is rebuilt from the template's copy, with queueSuffix forced to
                    // "Rythmix" and sourceAudioUrl set to songUrl. The raw copy put by the loop
                    // above is then removed and replaced, so the merged object is the one sent.
                    if (clientRequestParam.has("modeContext")) {
                        val contextData = clientRequestParam.getJSONObject("modeContext")
                        for (key in contextData.keys()) {
                            modeContext.put(key, contextData.get(key))
                        }
                        modeContext.put("queueSuffix", "Rythmix")
                        modeContext.put("sourceAudioUrl", songUrl)
                        if (jsonObject.has("modeContext")) {
                            jsonObject.remove("modeContext")
                        }
                        jsonObject.put("modeContext", modeContext)
                    }
                }
            }
            // datas is always an empty array for cover tasks.
            jsonObject.put("datas", JSONArray())
            // A null at is removed by org.json, giving taskExtra "{}". Like reportExtend,
            // taskExtra is sent as a string.
            val taskExtra = JSONObject().apply { put("at", at) }
            jsonObject.put("taskExtra", taskExtra.toString())
            jsonObject.put("taskMode", "AIMusicCover")
            jsonObject.put("currentRightsType", rightsType)
            // When BillingManager reports the template code as unlockable, commodityKey and
            // commodityVer come from that code. Otherwise the Model2 values are used, which is
            // always the case for a custom task without info.
            if (BillingManager.instance.isTemplateUnlockable(info?.templateCode)) {
                val ttid = info?.templateCode!!
                jsonObject.put("commodityKey", BillingManager.instance.getCommodityCodeByTtid(ttid))
                jsonObject.put("commodityVer", BillingManager.instance.getIncreaseTimeByTtid(info?.templateCode!!))
            } else {
                jsonObject.put("commodityKey", BillingManager.instance.getCommodityCodeModel2())
                jsonObject.put("commodityVer", BillingManager.instance.getIncreaseTimeModel2())
            }
            // rightsType 4 takes consumeRights from getRightCountModel2 and sends no rightsKey.
            // Any other value sends rightsKey "credit" with consumeRights 5. Example: rightsType 1
            // gives rightsKey "credit", consumeRights 5.
            if(rightsType == 4) {
                jsonObject.put("consumeRights", BillingManager.instance.getRightCountModel2())
            } else{
                jsonObject.put("rightsKey", "credit")
                jsonObject.put("consumeRights", 5)
            }
            // Cover, voice clone, split and deepseek tasks all post to this simple make async path
            // through postCoverCommit and return a CoverTaskResponse.
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/simple/make/async", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/simple/make/async")
                    .postCoverCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 依据图片提交生成音乐任务
     */
    fun submitSongFromImage(rightsType: Int, imageUrl: String, hasVocal: Boolean, tags: String?, title: String?, language: String, userIsVip: Boolean? = false, genderType: Int = 0): Single<TaskResponse> {
        try {
            // Same needPush rule as submitCoverTask: false only when a permission is missing and
            // the preference is stored false.
            val requestNotification = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
            val needPush = checkPermissions(getApplication()) || requestNotification
            val jsonObject = JSONObject()
            jsonObject.put("datas", JSONArray())
            jsonObject.put("taskMode", "AIImage2Song")
            jsonObject.put("needPush", needPush)
            val reportRequestExt = JSONObject()
            reportRequestExt.put("user_is_vip", userIsVip)
            jsonObject.put("reportExtend", reportRequestExt.toString())
            // taskExtra is sent only for a non-zero genderType, as a string holding {"genderType":
            // n}. The default 0 leaves the key out.
            if(genderType != 0) {
                val taskExtra = JSONObject()
                taskExtra.put("genderType", genderType)
                jsonObject.put("taskExtra", taskExtra.toString())
            }

            val ai_song_event = JSONObject()
            ai_song_event.put("mode", "generate_music")
            ai_song_event.put("negative_tags", "")
            // make_instrumental is the inverse of hasVocal, so hasVocal = true sends false.
            ai_song_event.put("make_instrumental", !hasVocal)
            // title is added only when non-empty. Null or empty tags become "Random", so the song
            // event always carries tags.
            if (!TextUtils.isEmpty(title)) ai_song_event.put("title", title)
            if (tags.isNullOrEmpty()) ai_song_event.put("tags", "Random")
            else ai_song_event.put("tags", tags)

            val algo_llm_image_event = JSONObject()
            algo_llm_image_event.put("image", imageUrl)
            algo_llm_image_event.put("type", 1)
            algo_llm_image_event.put("lang", language)

            // The image event (172) is listed first and the song event (154) second.
            // submitSongFromPrompt sends only the song event.
            val attachments = JSONArray().apply {
                val intent = JSONObject().apply {
                    put("process_event_type", 172)
                    put("algo_llm_image_event", algo_llm_image_event)
                }
                put(intent)

                val song = JSONObject().apply {
                    put("ai_song_event", ai_song_event)
                    put("process_event_type", 154)
                }
                put(song)
            }
            // rightsType 4 uses getRightCountModel3. Any other value sends rightsKey "credit" with
            // consumeRights 2, not the 5 used by cover and split tasks.
            if(rightsType == 4) {
                jsonObject.put("consumeRights", BillingManager.instance.getRightCountModel3())
            } else{
                jsonObject.put("rightsKey", "credit")
                jsonObject.put("consumeRights", 2)
            }
            // Here events is the array serialized to a string, unlike submitVoiceCloneTask, which
            // puts a JSON array.
            jsonObject.put("events", attachments.toString())
            jsonObject.put("currentRightsType", rightsType)
            // The commodity fields are always the Model3 values, whatever rightsType is.
            jsonObject.put("commodityKey", BillingManager.instance.getCommodityCodeModel3())
            jsonObject.put("commodityVer", BillingManager.instance.getIncreaseTimeModel3())
            // Song generation goes to the v2 task commit path through postSongCommit and returns a
            // TaskResponse. The same holds for submitSongFromPrompt and submitSongByMode.
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/make/v2/async/task/commit", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/make/v2/async/task/commit")
                    .postSongCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 提交链接分析任务
     */
    fun submitLinkAnalysis(url: String): Single<LinkCommitResponse> {
        try {
            val jsonObject = JSONObject().apply {
                // taskType 9 is used on submit, while queryLinkTask sends taskType 2 to the
                // /cfc/task/query path. The url is nested under crawler.
                put("taskType", 9)
                val crawer = JSONObject().apply { put("url", url) }
                put("crawler", crawer)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/task/submit", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/task/submit")
                    .postLinkAnalysisCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 获取短链
     */
    fun getShortUrl(url: String): Single<ShortUrlResponseInfo> {
        return try {
            val jsonObject = JSONObject()
            // The full URL goes under longUrl. No other field is sent.
            jsonObject.put("longUrl", url)

            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/drc/shortUrl", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/drc/shortUrl")
                    .getShortUrl(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 提交人声伴奏分离任务
     */
    fun submitSplitTask(rightsType:Int, fileId:Long, songUrl: String, userIsVip: Boolean? = false): Single<CoverTaskResponse> {
        try {
            val jsonObject = JSONObject()
            // songUrl is sent as modeContext.audioUrl. There is no needPush or taskExtra other
            // than the fileId one below.
            val modeContext = JSONObject().apply { put("audioUrl", songUrl) }
            jsonObject.put("modeContext", modeContext)
            val reportRequestExt = JSONObject().apply {
                put("user_is_vip", userIsVip)
                // fileId appears three times: at the top level, inside the reportExtend string and
                // inside the taskExtra string.
                put("fileId", fileId)
            }
            jsonObject.put("reportExtend", reportRequestExt.toString())
            jsonObject.put("fileId", fileId)
            val taskExtra = JSONObject().apply { put("fileId", fileId) }
            jsonObject.put("taskExtra", taskExtra.toString())
            jsonObject.put("modeVersion", 1)
            jsonObject.put("datas", JSONArray())
            // rightsType 4 uses getRightCountModel5. Any other value sends rightsKey "credit" with
            // consumeRights 5. The commodity fields below are always Model5.
            if(rightsType == 4) {
                jsonObject.put("consumeRights", BillingManager.instance.getRightCountModel5())
            } else{
                jsonObject.put("rightsKey", "credit")
                jsonObject.put("consumeRights", 5)
            }
            jsonObject.put("taskMode", "AIMusicSplit")
            jsonObject.put("currentRightsType", rightsType)
            jsonObject.put("commodityKey", BillingManager.instance.getCommodityCodeModel5())
            jsonObject.put("commodityVer", BillingManager.instance.getIncreaseTimeModel5())
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/simple/make/async", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/simple/make/async")
                    .postCoverCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }
    /**
     * 提交提示词生成音乐任务
     */
    fun submitSongFromPrompt(rightsType:Int, prompt: String, simpleMode: Boolean, hasVocal: Boolean, tags: String?, title: String?, userIsVip: Boolean? = false, genderType: Int = 0): Single<TaskResponse> {
        try {
            val requestNotification = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
            val needPush = checkPermissions(getApplication()) || requestNotification
            val jsonObject = JSONObject()
            jsonObject.put("datas", JSONArray())
            // "PrireTro" is one of the three modes that querySongList includes under its PrireTro
            // filter.
            jsonObject.put("taskMode", "PrireTro")
            jsonObject.put("needPush", needPush)
            val reportRequestExt = JSONObject()
            reportRequestExt.put("user_is_vip", userIsVip)
            jsonObject.put("reportExtend", reportRequestExt.toString())
            if(genderType != 0) {
                val taskExtra = JSONObject()
                taskExtra.put("genderType", genderType)
                jsonObject.put("taskExtra", taskExtra.toString())
            }

            // simpleMode picks generate_music, otherwise generate_music_custom. The prompt and the
            // fixed model_version "chirp-v3-0" are always sent.
            val mode = if (simpleMode) { "generate_music" } else { "generate_music_custom" }
            val ai_song_event = JSONObject()
            ai_song_event.put("mode", mode)
            ai_song_event.put("negative_tags", "")
            ai_song_event.put("prompt", prompt)
            ai_song_event.put("make_instrumental", !hasVocal)
            ai_song_event.put("model_version", "chirp-v3-0")
            if (!TextUtils.isEmpty(title)) ai_song_event.put("title", title)
            // As in submitSongFromImage, empty or null tags become "Random", and title is added
            // only when non-empty.
            if (tags.isNullOrEmpty()) ai_song_event.put("tags", "Random")
            else ai_song_event.put("tags", tags)

            val attachments = JSONArray().apply {
                val song = JSONObject().apply {
                    put("ai_song_event", ai_song_event)
                    put("process_event_type", 154)
                }
                put(song)
            }
            // Billing matches submitSongFromImage: the Model3 count for rightsType 4, otherwise 2
            // credits, always with Model3 commodity fields.
            if(rightsType == 4) {
                jsonObject.put("consumeRights", BillingManager.instance.getRightCountModel3())
            } else{
                jsonObject.put("rightsKey", "credit")
                jsonObject.put("consumeRights", 2)
            }
            // events holds only the song event (154), serialized to a string.
            jsonObject.put("events", attachments.toString())
            jsonObject.put("currentRightsType", rightsType)
            jsonObject.put("commodityKey", BillingManager.instance.getCommodityCodeModel3())
            jsonObject.put("commodityVer", BillingManager.instance.getIncreaseTimeModel3())
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/make/v2/async/task/commit", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/make/v2/async/task/commit")
                    .postSongCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }


    /**
     * 提交mode生成音乐任务
     */
    fun submitSongByMode(rightsType: Int, tags: String? = "",
                                    userIsVip: Boolean? = false,
                                    negativeTags: String? = "",
                                    meta_who: String,
                                    meta_theirName: String? = "",
                                    meta_theirName_mention: Boolean = false,
                                    meta_yourName: String? = "",
                                    meta_yourName_mention: Boolean = false,
                                    meta_why: String? = "",
                                    meta_what: String? = "",
                                    meta_mood: String? = ""): Single<TaskResponse> {
        try {
            val requestNotification = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
            val needPush = checkPermissions(getApplication()) || requestNotification
            val jsonObject = JSONObject()
            jsonObject.put("datas", JSONArray())
            // This mode sends no events. All inputs go into modeContext instead, and no taskExtra
            // or genderType is sent.
            jsonObject.put("taskMode", "PrireTroMode")
            jsonObject.put("needPush", needPush)

            val modeContext = JSONObject().apply {
                // A null tags, negativeTags or meta string is removed by org.json, so that key is
                // missing. The default "" is sent as an empty string. meta_who is non-null and
                // always present.
                put("tags", tags)
                put("negativeTags", negativeTags)
                put("metaWho", meta_who)
                put("metaTheirName", meta_theirName)
                // The mention flags are sent as numbers: meta_theirName_mention = true gives
                // metaTheirNameMention 1, and false gives 0.
                put("metaTheirNameMention", if (meta_theirName_mention) 1 else 0)
                put("metaYourName", meta_yourName)
                put("metaYourNameMention", if (meta_yourName_mention) 1 else 0)
                put("metaWhy", meta_why)
                put("metaWhat", meta_what)
                put("metaMood", meta_mood)
            }
            jsonObject.put("modeContext", modeContext)

            val reportRequestExt = JSONObject()
            reportRequestExt.put("user_is_vip", userIsVip)
            jsonObject.put("reportExtend", reportRequestExt.toString())
            // Same billing rule as the other song submissions: the Model3 count for rightsType 4,
            // otherwise 2 credits.
            if(rightsType == 4) {
                jsonObject.put("consumeRights", BillingManager.instance.getRightCountModel3())
            } else{
                jsonObject.put("rightsKey", "credit")
                jsonObject.put("consumeRights", 2)
            }
            jsonObject.put("currentRightsType", rightsType)
            jsonObject.put("commodityKey", BillingManager.instance.getCommodityCodeModel3())
            jsonObject.put("commodityVer", BillingManager.instance.getIncreaseTimeModel3())
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/make/v2/async/task/commit", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/make/v2/async/task/commit")
                    .postSongCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }


    /**
     * 查询 cover 任务结果
     */
    fun queryCoverTaskResult(businessId: String): Single<CoverTaskResponse> {
        return try {
            val jsonObject = JSONObject()
            // Looks up a result by businessId on the queryResult path under the same simple make
            // async prefix that the cover-style tasks are submitted to.
            jsonObject.put("businessId", businessId)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/simple/make/async/queryResult", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/simple/make/async/queryResult")
                    .queryCoverTaskResultDetail(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 查询链接分析任务
     */
    fun queryLinkTask(taskId: String): Single<LinkTaskResponse> {
        return try {
            val jsonObject = JSONObject().apply {
                put("taskId", taskId)
                // taskType is fixed at 2, which differs from the 9 sent by submitLinkAnalysis.
                put("taskType", 2)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/task/query", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/task/query")
                    .queryLinkTask(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 提交评分
     */
    fun submitRateScore(req: SubmitRateScoreReq): Single<SubmitRateScoreResponse> {
        return try {
            val gson = Gson()
            // Gson serializes req and org.json reparses the text into the body. By Gson's default,
            // null fields of req are left out.
            val jsonObject = JSONObject(gson.toJson(req))
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/workorder/starRatingFeedback", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/workorder/starRatingFeedback")
                    .submitRateScore(requestBody)
            )
        } catch (e: Throwable) {
            // Unlike most methods here, this one catches Throwable, so Errors as well as
            // Exceptions are printed and then returned as Single.error.
            e.printStackTrace()
            Single.error(e)
        }
    }

    /**
     * 更新歌曲信息
     */
    fun updateSongInfo(fileId: Long?, type: Int, downloadUrl: String?, title: String?, cover: String?, coverLarge: String?): Single<BaseResponse> {
        return try {
            val jsonObject = JSONObject().apply {
                // fileId and type go as strings. downloadUrl, title, cover and coverLarge are left
                // out of the body when they are null, because org.json removes null values.
                put("fileId", fileId.toString())
                put("type", type.toString())
                put("downloadUrl", downloadUrl)
                put("title", title)
                put("cover", cover)
                put("coverLarge", coverLarge)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/asset/update", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/asset/update")
                    .updateSongInfo(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 获取 banner 配置
     */
    fun getBannerConfig(country: String, language: String, infoType: Int, modelCode: String?): Single<BannerConfig> {
        return try {
            val jsonObject = JSONObject().apply {
                put("country", country)
                put("lang", language)
                put("infoType", infoType)
                // modelCode is added only when non-empty. country, lang and infoType are always
                // sent.
                if (!TextUtils.isEmpty(modelCode)) put("modelCode", modelCode)
            }
            // The path is held in one variable, so the body builder and the service lookup cannot
            // differ.
            val url = "/api/rest/support/appConfig/queryBanner"
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser(url, jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, url)
                    .appBanner(requestBody)
            )
        } catch (e: Exception) {
            // This is the only method that logs the failure through HttpCoreLog before returning
            // the error.
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "SupportApiProxy->e=" + e.message, e)
            Single.error(e)
        }
    }

    /**
     * 提交资源任务
     */
    fun submitAssetTasks(assets: MutableList<AssetTasksTarnsReqItem?>): Single<AssetTasksTarnsResponse> {
        try {
            val jsonObject = JSONObject()
            // Gson serializes the whole list, writing null entries as JSON null, and org.json
            // reparses it as the assets array in list order.
            jsonObject.put("assets", org.json.JSONArray(Gson().toJson(assets)))
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/asset/tasks/tarns", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/asset/tasks/tarns")
                    .assetTasksTarns(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 取消收藏
     */
    fun cancelCollectSong(collectId: Long?, collectType: Int = 2): Single<BaseResponse> {
        return try {
            val jsonObject = JSONObject().apply {
                // collectId is a Long here but a String in collectSong. A null id is left out of
                // the body. Both methods default collectType to 2.
                put("collectId", collectId)
                put("collectType", collectType)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/collect/cancel", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/collect/cancel")
                    .cancelCollectSong(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 收藏歌曲
     */
    fun collectSong(collectId: String?, collectType: Int = 2): Single<BaseResponse> {
        return try {
            val jsonObject = JSONObject().apply {
                // Same body shape as cancelCollectSong, sent to the add path instead of the cancel
                // path.
                put("collectId", collectId)
                put("collectType", collectType)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/collect/add", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/collect/add")
                    .collectSong(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 删除歌曲
     */
    fun deleteSong(fileId: Long?): Single<BaseResponse> {
        return try {
            val jsonObject = JSONObject()
            // Deletes one id per call, sent as a string inside the fileIds array. For example, 42
            // becomes ["42"].
            val jsonArray = JSONArray().apply {
                put(fileId.toString())
            }
            jsonObject.put("fileIds", jsonArray)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/dir/delete", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/dir/delete")
                    .deleteSong(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 提交 deepseek 文本处理任务
     */
    fun submitDeepseekTask(originText: String, lyricsMode: Boolean, userIsVip: Boolean? = false): Single<CoverTaskResponse> {
        try {
            val jsonObject = JSONObject()
            // "deepseek" is set both as taskMode and inside the taskExtra string. No needPush,
            // billing or rights fields are sent, unlike the cover and song submissions.
            jsonObject.put("taskMode", "deepseek")
            val modeContext = JSONObject().apply {
                put("text", originText)
                // The text and lyricsMode go only in modeContext, and datas stays empty.
                put("lyricsMode", lyricsMode)
            }
            jsonObject.put("modeContext", modeContext)
            val taskExtra = JSONObject().apply { put("taskMode", "deepseek") }
            jsonObject.put("taskExtra", taskExtra.toString())
            jsonObject.put("datas", JSONArray())
            val reportRequestExt = JSONObject().apply { put("user_is_vip", userIsVip) }
            jsonObject.put("reportExtend", reportRequestExt.toString())
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/simple/make/async", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/simple/make/async")
                    .postCoverCommit(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 查询 Cover 任务列表
     */
    fun queryCoverTaskList(): Single<TaskListCoverResponse> {
        return try {
            val jsonObject = JSONObject()
            // Only AIMusicCover tasks with taskState 0, on page 1 with size 100. This body uses
            // pageIndex and taskModes, while getTaskList uses pageNum and taskType.
            val modes = org.json.JSONArray().apply { put("AIMusicCover") }
            jsonObject.put("taskState", 0)
            jsonObject.put("pageIndex", 1)
            jsonObject.put("pageSize", 100)
            jsonObject.put("taskModes", modes)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/cfc/file/queryTaskList", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/cfc/file/queryTaskList")
                    .queryTaskList(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 获取收藏列表 (同步)
     */
    fun getCollectedSongList(pageSize: Int, pageNum: Int): Single<SongResponseInfoForLike> {
        return try {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray().apply {
                // Collect types 2 and 3 are both listed. cancelCollectSong and collectSong
                // default to type 2.
                put(2)
                put(3)
            }
            jsonObject.put("collectTypes", jsonArray)
            jsonObject.put("type", 0)
            // descType is 3 here but 1 in querySongList and requestSongPage. type and sourceType
            // are fixed at 0, and pageSize and pageNum are sent as strings.
            jsonObject.put("descType", 3)
            jsonObject.put("sourceType", 0)
            jsonObject.put("pageSize", pageSize.toString())
            jsonObject.put("pageNum", pageNum.toString())
            // queryPrepare is true here, as it is in querySongList and querySongListByCode.
            jsonObject.put("queryPrepare", true)
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/collect/page", jsonObject)
            generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/collect/page")
                    .getCollectedSongList(requestBody)
            )
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * 获取收藏列表 (异步)
     */
    fun getCollectedSongListAsync(pageSize: Int, pageNum: Int): Single<SongResponseInfoForLike> {
        // Both the request and the map run on the io scheduler, and results are also delivered on
        // io. Callers that touch UI must switch threads themselves. An exception in
        // FavoriteSongHandler becomes an error of this Single.
        return getCollectedSongList(pageSize, pageNum)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(FavoriteSongHandler)
    }

    /**
     * 获取评分信息
     */
    fun getRateScoreInfo(reqList: MutableList<QueryRateScoreReq?>): Single<RateScoreResponse> {
        try {
            val jsonObject = JSONObject().apply {
                // reqList may hold null entries. Gson writes each one as JSON null inside
                // resourceList.
                put("resourceList", org.json.JSONArray(Gson().toJson(reqList)))
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/workorder/getStarRatingFeedback", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/workorder/getStarRatingFeedback")
                    .getRateScoreInfo(requestBody)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            return Single.error(e)
        }
    }

    /**
     * 查询歌曲列表 (同步)
     */
    fun querySongList(sourceType: Int, pageSize: Int, pageNum: Int, relationCode: String? = "", taskMode: String? = ""): Single<SongResponseInfo> {
        try {
            val jsonObject = JSONObject()
            // includeTypes is always [5, 12], while requestSongPage sends the single type passed
            // by its caller.
            val jsonArray = JSONArray().apply {
                put(5)
                put(12)
            }
            jsonObject.put("sourceType", sourceType.toString())
            jsonObject.put("includeTypes", jsonArray)
            jsonObject.put("pageSize", pageSize.toString())
            jsonObject.put("pageNum", pageNum.toString())
            // descType 1 matches requestSongPage. sourceType, pageSize and pageNum are sent as
            // strings.
            jsonObject.put("descType", 1)
            jsonObject.put("queryPrepare", true)

            // AIMusicCover matches the taskMode set by submitCoverTask. PrireTro covers all three
            // modes set by submitSongFromPrompt, submitSongFromImage and submitSongByMode. Any
            // other value, including null or "", sends no taskModes filter.
            if (taskMode == "AIMusicCover") {
                jsonObject.put("taskModes", JSONArray().apply { put("AIMusicCover") })
            } else if(taskMode == "PrireTro") {
                jsonObject.put("taskModes", JSONArray().apply { put("PrireTro") ; put("AIImage2Song"); put("PrireTroMode") })
            }
            // queryCollect is always true in this query and in querySongListByCode.
            jsonObject.put("queryCollect", true)
            // Same rule as requestSongPage: only a non-empty relationCode is sent, as a
            // one-element relationCodeList.
            if (!TextUtils.isEmpty(relationCode)) {
                val array = JSONArray()
                array.put(relationCode!!)
                jsonObject.put("relationCodeList", array)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/asset/page", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/asset/page")
                    .getSongList(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 查询歌曲列表 (异步)
     */
    fun querySongListAsync(sourceType: Int, pageSize: Int, pageNum: Int, relationCode: String? = "", taskMode: String? = ""): Single<SongResponseInfo> {
        // Same threading as getCollectedSongListAsync: subscribe and observe on io, with
        // SongResponseHandler applied on io.
        return querySongList(sourceType, pageSize, pageNum, relationCode, taskMode)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(SongResponseHandler)
    }

    /**
     * 按 Code 查询歌曲列表 (同步)
     */
    fun querySongListByCode(relationCode: String? = "", taskMode: String? = ""): Single<SongResponseInfoForCode> {
        try {
            val jsonObject = JSONObject()
            // Unlike querySongList, this sends sourceType as the number 0, has no paging, and
            // posts to the /asset/list path.
            jsonObject.put("sourceType", 0)
            jsonObject.put("queryPrepare", true)
            // taskMode is sent as a single string, and only when non-empty. querySongList sends a
            // taskModes array instead.
            if (!TextUtils.isEmpty(taskMode)) {
                jsonObject.put("taskMode", taskMode)
            }
            jsonObject.put("queryCollect", true)
            if (!TextUtils.isEmpty(relationCode)) {
                val array = JSONArray()
                array.put(relationCode!!)
                jsonObject.put("relationCodeList", array)
            }
            val requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/ac/asset/list", jsonObject)
            return generateBillingErrorSingle(
                DordeNoHttpCore.getServiceInstance(SongApi::class.java, "/api/rest/ac/asset/list")
                    .getSongListByCode(requestBody)
            )
        } catch (e: Exception) {
            return Single.error(e)
        }
    }

    /**
     * 按 Code 查询歌曲列表 (异步)
     */
    fun querySongListByCodeAsync(relationCode: String? = "", taskMode: String? = "", fromCover: Boolean? = false, enrichLike: Boolean = false): Single<SongResponseInfoForCode> {
        // fromCover and enrichLike are passed only to SongResponseEnricher and never go into the request body.
        return querySongListByCode(relationCode, taskMode)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { response -> SongResponseEnricher(fromCover, enrichLike)(response) }
    }
}
