/*
 * Holds the process-wide template data center and merge helper, and forwards template queries to
 * them. init must run first: it records the country code in AppPrefs, builds one
 * TemplateDataCenterImpl that the TemplateMergeImpl also wraps, and posts true to the ready state.
 * Until then each query method returns without calling its listener, so callers can observe
 * getReadyState before they query.
 */
package app.template

import android.content.Context
import android.util.Log
import app.kv.AppPrefs
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.QETemplatePackage
import com.valmenix.zoo.module_template.ParamProvider
import com.valmenix.zoo.module_template.TemplateModel
import com.valmenix.zoo.module_template.center.ITemplateCenter
import com.valmenix.zoo.module_template.center.ITemplateMerge
import com.valmenix.zoo.module_template.listener.TemplateListener
import livedata.PostableLiveData
import template.TemplateDataCenterImpl
import template.TemplateMergeImpl

object TemplateManager {
    const val TAG = "QETemplateMgr"
    const val ZONE_KEY = "Template_Zone"
    /**
     * Receives true once init finishes. Nothing here posts false.
     */
    private val readyState = PostableLiveData<Boolean>()
    private lateinit var templateCenter: ITemplateCenter
    /**
     * Stays null until init runs, and getTemplateMerge returns it as is, so callers must handle
     * null.
     */
    private var templateMerge: ITemplateMerge? = null

    fun getTemplateMerge() = templateMerge
    fun getReadyState() = readyState
    fun isInitialized(): Boolean = this::templateCenter.isInitialized

    /**
     * 查询分组下的模板列表
     *
     * @param groupCode 分组code
     * @param offset 偏移量
     * @param limit 分页大小
     * @param showLog 是否显示日志
     * @param listener 结果回调
     */
    fun queryTemplateList(
        groupCode: String?,
        offset: Int,
        limit: Int,
        showLog: Boolean,
        listener: TemplateListener<List<QETemplateInfo>>
    ) {
        // Without init the call is dropped and the listener is never invoked.
        if (!isInitialized()) return
        templateCenter.getPackageDetailList(
            groupCode, offset, limit, showLog, false, null, null,
            listener, true
        )
    }

    /**
     * 查询一个模板包
     *
     * @param templateCode 模板code
     * @param resultCallback 结果回调
     */
    fun getTemplateInfo(
        templateCode: String,
        resultCallback: TemplateListener<QETemplateInfo>?
    ) {
        if (!isInitialized()) return
        templateCenter.getSpecificTemplateInfo(templateCode, resultCallback)
    }

    /**
     * 查询模板包列表
     *
     * @param model 模板列表参数
     * @param resultCallBack 结果回调
     */
    fun loadTemplatePackages(
        model: TemplateModel?,
        resultCallBack: TemplateListener<List<QETemplatePackage>>?
    ) {
        if (!isInitialized()) {
            Log.e("template", "sTemplateDataCenter == null")
            return
        }
        templateCenter.getPackageGroup(model, resultCallBack)
    }

    fun init(context: Context, countryCode: String, paramProvider: ParamProvider) {
        // The previous zone is read only for the log line, and the new countryCode always
        // overwrites it.
        val oldZone = AppPrefs.getString(ZONE_KEY, null)
        Log.d(TAG, "init oldZone=$oldZone,newZone=$countryCode")
        AppPrefs.putString(ZONE_KEY, countryCode)

        // Calling init again replaces both the center and the merge helper with fresh instances
        // built on one new data center.
        val dataCenter = TemplateDataCenterImpl(context, paramProvider)
        templateCenter = dataCenter
        templateMerge = TemplateMergeImpl(dataCenter)

        readyState.postValue(true)
    }
}
