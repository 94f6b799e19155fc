/*
 * Runs one of seven binding strategies, picked by params.trackIndex, that put an AI dub effect
 * (mainModel) and a subtitle effect (subModel) on the engine and write binding info linking them.
 * Helper methods either add a model from params through EffectAddOperate or rebind a model already
 * found in the engine. Both kinds set mainModel or subModel and append the model to models.
 * Binding info is written on the live model after a clone is taken, and applyEffectPair then hands
 * the clone and the bound model to the engine. getOperations reports everything in models as a
 * single modify.
 */
package effect.operate

import android.text.TextUtils
import app.effect.EffectOperate
import app.effect2.EffectTrackState
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectAiDubBindAudioInfo
import com.dordeno.mobile.engine.model.effect.EffectAiDubBindSubtitleInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

/**
 * Binds AI dub audio effects and subtitle effects to each other.
 */
class AiDubBindApplyOperate(params: EffectTrackState) : EffectOperate() {

    /**
     * Every model that a helper adds or rebinds is appended here in call order, and getOperations
     * passes this list on. Nothing removes entries, so a branch that stops early keeps the models
     * it already handled.
     */
    val models: ArrayList<EffectDataModel> = ArrayList()

    val params: EffectTrackState

    // 特效模板
    var mainModel: EffectDataModel? = null

    // 源素材特效
    var subModel: EffectDataModel? = null

    /**
     * Delegates to applyByType, so the result is the selected branch's flag.
     */
    override fun apply(iEngine: IEngine?): Boolean = applyByType(iEngine)

    fun applyByType(iEngine: IEngine?): Boolean {

        if (iEngine == null) {
            return false
        }

        // These preconditions are shared by every branch. Path and label are later passed with !!
        // into the binding info. A speed of 0 passes this check, but branches 1, 5 and 6 reject it
        // separately.
        if (params.path.isNullOrEmpty() || params.label.isNullOrEmpty() || params.speed < 0.0f) {
            return false
        }

        var isResult = false

        // Each trackIndex picks one strategy, and any other value leaves isResult false. For
        // example, trackIndex 3 keeps the main effect already in the engine and adds a new
        // subtitle bound to it.
        when (params.trackIndex) {
            0 -> {
                isResult = applyBothAudio(iEngine)
            }

            1 -> {
                isResult = applySubtitleThenMain(iEngine)
            }

            2 -> {
                isResult = bindMainOnly(iEngine)
            }

            3 -> {
                isResult = applyAudioPair(iEngine)
            }

            4 -> {
                isResult = applyMixedBinding(iEngine)
            }

            5 -> {
                isResult = applySubtitleThenSub(iEngine)
            }

            6 -> {
                isResult = applyAudioThenSub(iEngine)
            }
        }
        return isResult
    }

    /**
     * applyBothAudio == 0
     */
    fun applyBothAudio(iEngine: IEngine): Boolean {
        // Both source models and both indexes are required, because the main effect goes to
        // fromIndex and the subtitle to toIndex.
        if (params.effectModel == null) return false
        if (params.sourceModel == null) return false
        if (params.fromIndex < 0) return false
        if (params.toIndex < 0) return false

        // Both effects are added before any binding info is written, because the main's subtitle
        // info needs subModel's uniqueId and bubble text.
        if (!applyMainEffect(iEngine)) {
            return false
        }

        if (!applySubEffect(iEngine)) {
            return false
        }

        // The clone is taken before mainModel gets its subtitle binding. applyEffectPair receives
        // it as clipModel, with the bound mainModel as effectModel, at fromIndex.
        var clipMain = try {
            mainModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (mainModel == null || clipMain == null) {
            return false
        }

        var mainAudioInfo = mainModel?.audioInfo
        // A main model without audioInfo gets no binding here, but the flow continues, and the
        // check near the end then returns false for it.
        if (mainAudioInfo != null) {
            mainAudioInfo.mEffectAiDubBindSubtitleInfo =
                EffectAiDubBindSubtitleInfo(
                    subModel!!.uniqueId,
                    subModel!!.scaleRotateViewState!!.textBubbleText,
                    params.speed,
                    params.path!!,
                    params.label!!,
                    params.url
                )
        }

        if (!applyEffectPair(
                iEngine,
                clipMain,
                mainModel!!,
                params.fromIndex,
                false
            )
        ) {
            return false
        }

        var clipSub = try {
            subModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (subModel == null || clipSub == null) {
            return false
        }

        // The subtitle's binding points back at mainModel's uniqueId, and its text is read from
        // the clone clipSub.
        subModel!!.scaleRotateViewState!!.mEffectAiDubBindAudioInfo =
            EffectAiDubBindAudioInfo(
                mainModel!!.uniqueId,
                clipSub.scaleRotateViewState?.textBubbleText,
                params.speed,
                params.path!!,
                params.label!!,
                params.url
            )
        if (!applyEffectPair(
                iEngine,
                clipSub,
                subModel!!,
                params.toIndex,
                false
            )
        ) {
            return false
        }

        // These checks run after both modifies have been sent to the engine, and they only decide
        // the returned flag.
        if (mainModel?.audioInfo == null || TextUtils.isEmpty(subModel!!.uniqueId)) {
            return false
        }

        if (subModel?.scaleRotateViewState?.textBubbleText.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * applyAudioPair == 3
     */
    fun applyAudioPair(iEngine: IEngine): Boolean {
        // Unlike branch 0, the main effect is not added but rebound from params.effectModel. It
        // must therefore already exist in the engine under its group id and uniqueId.
        if (!bindMainFromParams(iEngine)) {
            return false
        }
        //添加源字幕
        if (!applySubEffect(iEngine)) {
            return false
        }
        var clipSub = try {
            subModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (subModel == null || clipSub == null) {
            return false
        }

        if (TextUtils.isEmpty(mainModel?.uniqueId) || params.toIndex < 0) {
            return false
        }

        subModel!!.scaleRotateViewState!!.mEffectAiDubBindAudioInfo =
            EffectAiDubBindAudioInfo(
                mainModel!!.uniqueId,
                clipSub.scaleRotateViewState?.textBubbleText,
                params.speed,
                params.path!!,
                params.label!!,
                params.url
            )

        if (!applyEffectPair(
                iEngine,
                clipSub,
                subModel!!,
                params.toIndex,
                false
            )
        ) {
            return false
        }
        return true
    }

    /**
     * applyMixedBinding == 4 混合模块
     * aidubeffect mainModel  ttseffect subModel
     */
    fun applyMixedBinding(iEngine: IEngine): Boolean {
        // Both models are expected to exist in the engine already. The sub is rebound with isMute
        // false, which means a single modify at its found index. The main, if present, is rebound
        // by bindMainFromParams, and no binding info is written.
        if (!bindSubFromParams(iEngine, false)) {
            return false
        }

        // A missing effectModel is not an error here, because rebinding the sub alone counts as
        // success.
        if (params.effectModel == null) {
            return true
        }

        return bindMainFromParams(iEngine)
    }

    /**
     * applySubtitleThenSub == 5 原字幕替换
     */
    fun applySubtitleThenSub(iEngine: IEngine): Boolean {
        // The subtitle text in the binding comes from params.name rather than from a bubble. So an
        // empty name is rejected, along with a non-positive speed or an empty path.
        if (TextUtils.isEmpty(params.name) || params.speed <= 0.0f || TextUtils.isEmpty(params.path)) {
            return false
        }
        // The existing subtitle is rebound first, so subModel and its uniqueId are set before the
        // new main effect's binding refers to them.
        if (!bindSubFromParams(iEngine, false)) {
            return false
        }
        if (!applyMainEffect(iEngine)) {
            return false
        }
        var clipMain = try {
            mainModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (mainModel == null || clipMain == null || TextUtils.isEmpty(subModel?.uniqueId)) {
            return false
        }

        var mainAudioInfo = mainModel?.audioInfo
        if (mainAudioInfo != null) {
            mainAudioInfo.mEffectAiDubBindSubtitleInfo =
                EffectAiDubBindSubtitleInfo(
                    subModel!!.uniqueId,//已经保存了源字幕了
                    params.name,
                    params.speed,
                    params.path!!,
                    params.label!!,
                    params.url
                )
        }

        if (!applyEffectPair(
                iEngine,
                clipMain,
                mainModel!!,
                params.fromIndex,
                false
            )
        ) {
            return false
        }
        return true
    }

    /**
     * bindMainOnly == 2 仅仅是绑定特效
     */
    fun bindMainOnly(iEngine: IEngine): Boolean {
        // Only the main effect is rebound, and no binding info changes. getOperations reports this
        // branch as an update when the operate is not busy.
        if (!bindMainFromParams(iEngine)) {
            return false
        }
        return true
    }

    /**
     * Rebinds the existing effect model from the params as the main model.
     */
    fun bindMainFromParams(iEngine: IEngine): Boolean {
        // groupId must be positive, uniqueId must be non-empty, and the engine must report an
        // index of at least 0 for that pair. Otherwise nothing changes.
        val effectModel = params.effectModel ?: return false
        val groupId = params.effectModel!!.groupId
        if (groupId <= 0) {
            return false
        }

        val uniqueId = params.effectModel!!.uniqueId
        if (TextUtils.isEmpty(uniqueId)) {
            return false
        }
        val effectIndex = iEngine!!.effectApi.getEffectIndexByPath(uniqueId, groupId)
        if (effectIndex < 0) {
            return false
        }

        val currentModel = iEngine.effectApi.findEffect(uniqueId, groupId) ?: return false

        // isMute is true here, so the delete and the add run at the found index.
        if (!applyEffectPair(iEngine, currentModel, params.effectModel!!, effectIndex, true)) {
            return false
        }
        // mainModel becomes the params object itself. The model found in the engine is used only
        // as the model passed for deletion.
        mainModel = params.effectModel
        models.add(mainModel!!)
        return true
    }

    /**
     * Rebinds the existing source model from the params as the sub model.
     */
    fun bindSubFromParams(iEngine: IEngine, isMute: Boolean): Boolean {
        // Performs the same lookups as bindMainFromParams on params.sourceModel. isMute chooses
        // between delete-and-add and a single modify, and both calls in this class pass false.
        if (params.sourceModel == null) {
            return false
        }
        val groupId = params.sourceModel!!.groupId
        if (groupId <= 0) {
            return false
        }

        val uniqueId = params.sourceModel!!.uniqueId
        if (TextUtils.isEmpty(uniqueId)) {
            return false
        }
        val effectIndex = iEngine!!.effectApi.getEffectIndexByPath(uniqueId, groupId)
        if (effectIndex < 0) {
            return false
        }

        val currentModel = iEngine.effectApi.findEffect(uniqueId, groupId) ?: return false

        if (!applyEffectPair(iEngine, currentModel, params.sourceModel!!, effectIndex, isMute)) {
            return false
        }
        subModel = params.sourceModel
        models.add(subModel!!)
        return true
    }

    /**
     * Adds the effect model from the params as the main model.
     */
    fun applyMainEffect (iEngine: IEngine): Boolean {
        // Adds params.effectModel at fromIndex, with redoable cleared before executeSimple runs
        // it. On success, the add operation's effectModel becomes mainModel and joins models. On
        // failure, both stay unchanged.
        val effectAddOperate = EffectAddOperate(
            params.fromIndex,
            params.effectModel
        )

        effectAddOperate.redoable = false

        val result = effectAddOperate.executeSimple(iEngine!!)

        if (result) {
            models.add(effectAddOperate.effectModel)
            mainModel = effectAddOperate.effectModel
        }
        return result
    }

    /**
     * Adds the source model from the params as the sub model.
     */
    fun applySubEffect(iEngine: IEngine): Boolean {
        // Works like applyMainEffect, but for params.sourceModel at toIndex using the
        // four-argument constructor, and it sets subModel on success.
        val effectAddOperate = EffectAddOperate(
            params.toIndex,
            true,
            false,
            params.sourceModel
        )

        effectAddOperate.redoable = false

        val result = effectAddOperate.executeSimple(iEngine!!)

        if (result) {
            models.add(effectAddOperate.effectModel)
            subModel = effectAddOperate.effectModel
        }
        return result
    }

    /**
     * applyAudioThenSub == 6
     */
    fun applyAudioThenSub(iEngine: IEngine): Boolean {
        // The subtitle is not added here. params.sourceModel itself gets the audio binding and is
        // applied at toIndex by a modify, with its clone as clipModel. subModel is set only after
        // that step, so the main's subtitle binding can then use its uniqueId.
        if (params.sourceModel == null) {
            return false
        }

        if (TextUtils.isEmpty(params.name) || params.speed <= 0.0f || TextUtils.isEmpty(params.path)) {
            return false
        }

        if (!applyMainEffect(iEngine)) {
            return false
        }

        var clipSub = try {
            params.sourceModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (params.sourceModel == null || mainModel == null || clipSub == null || params.toIndex < 0) {
            return false
        }

        params.sourceModel!!.scaleRotateViewState!!.mEffectAiDubBindAudioInfo =
            EffectAiDubBindAudioInfo(
                mainModel!!.uniqueId,
                clipSub.scaleRotateViewState?.textBubbleText,
                params.speed,
                params.path!!,
                params.label!!,
                params.url
            )
        if (!applyEffectPair(
                iEngine,
                clipSub,
                params.sourceModel!!,
                params.toIndex,
                false
            )
        ) {
            return false
        }

        subModel = params.sourceModel

        models.add(subModel!!)

        // clipSub is reused to hold a clone of mainModel, which becomes the clipModel of the
        // second modify at fromIndex.
        clipSub = try {
            mainModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (mainModel == null || clipSub == null || TextUtils.isEmpty(subModel?.uniqueId)) {
            return false
        }

        var mainAudioInfo = mainModel?.audioInfo
        if (mainAudioInfo != null) {
            mainAudioInfo.mEffectAiDubBindSubtitleInfo =
                EffectAiDubBindSubtitleInfo(
                    subModel!!.uniqueId,//已经保存了源字幕了
                    params.name,
                    params.speed,
                    params.path!!,
                    params.label!!,
                    params.url
                )
        }

        if (!applyEffectPair(
                iEngine,
                clipSub,
                mainModel!!,
                params.fromIndex,
                false
            )
        ) {
            return false
        }

        return true
    }

    /**
     * applySubtitleThenMain == 1
     */
    fun applySubtitleThenMain(iEngine: IEngine): Boolean {
        // No sub model is touched in this branch. The main effect is added, and its subtitle
        // binding takes its text from params.name with no sub uniqueId.
        if (params.effectModel == null) {
            return false
        }
        if (params.fromIndex < 0) {
            return false
        }

        if (TextUtils.isEmpty(params.name) || params.speed <= 0.0f || TextUtils.isEmpty(params.path)) {
            return false
        }

        if (!applyMainEffect(iEngine)) {
            return false
        }

        var clipMain = try {
            mainModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (mainModel == null || clipMain == null) {
            return false
        }

        var mainAudioInfo = mainModel?.audioInfo
        if (mainAudioInfo != null) {
            mainAudioInfo.mEffectAiDubBindSubtitleInfo =
                EffectAiDubBindSubtitleInfo(
                    "",
                    params.name,
                    params.speed,
                    params.path!!,
                    params.label!!,
                    params.url
                )
        }

        if (!applyEffectPair(
                iEngine,
                clipMain,
                mainModel!!,
                params.fromIndex,
                false
            )
        ) {
            return false
        }

        return true
    }

    /**
     *  clipModel set effect data model.
     * @param iEngine IEngine
     * @param clipModel EffectDataModel
     * @param effectModel EffectDataModel
     * @param insert Int
     * @return Boolean
     */
    fun applyEffectPair(
        iEngine: IEngine,
        clipModel: EffectDataModel,
        effectModel: EffectDataModel,
        insert: Int,
        isMute: Boolean
    ): Boolean {
        // Mute path: clipModel is deleted, then effectModel added at the same index without
        // range adjustment. Otherwise a single modify at that index takes both models.
        if (isMute)
        {
            // The delete uses clipModel's own groupId, and if it fails, effectModel is not added.
            val operate =
                EffectDeleteMultiOperate(listOf(clipModel), clipModel.groupId)

            if (!operate.executeSimple(iEngine)) {
                return false
            }

            val addOperate = EffectAddOperate(
                false,
                insert,
                effectModel
            )

            addOperate.adjustRange = false

            return addOperate.executeSimple(iEngine)
        }
        else {
            // Every call in this class except the main rebind in bindMainFromParams takes this
            // single-modify path.
            var otherOperate =
                EffectModifyOperate(
                    insert,
                    effectModel,
                    clipModel
                )

            return otherOperate.executeSimple(iEngine)
        }
    }

    /**
     * Instantiates a new AI dub bind operate.
     *
     * @param params [EffectTrackState]
     */
    init {
        this.params = params
    }

    /**
     * A single EffectModify carries all of models and asks for a reload. The exception is branches
     * 2 and 4, which add nothing and only rebind effects already in the engine; they report an
     * update when the operate is not busy.
     */
    override fun getOperations(): List<BaseOperate.Modify> {
        val modifies = ArrayList<BaseOperate.Modify>()

        val modify: BaseOperate.Modify = BaseOperate.EffectModify(
            BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD,
            models
        )

        if (!isBusy) {
            if (params.trackIndex == 2  || params.trackIndex == 4) {
                modify.type = BaseOperate.ModifyType.MODIFY_TYPE_UPDATE
            }
        }

        modifies.add(modify)

        return modifies
    }

    /**
     * 获取刷新类型
     */
    override fun getRefreshType(iEngine: IEngine?): PlayerRefreshListener.RefreshEvent {
        // Every branch asks for a full rebuild, regardless of the type getOperations reported.
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        return event
    }

}
