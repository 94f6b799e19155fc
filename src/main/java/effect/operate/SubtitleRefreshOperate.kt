/*
 * Adds a list of subtitle models to effect group 3 of the storyboard, optionally deleting existing
 * group 3 subtitles first. The init block gives each model a new id, unique within the list, and
 * then copies the list. executeSimple() first runs the deletions chosen by needCheck,
 * skipTranslate and hasSubtitle. It then refreshes the effect list and adds every model that ends
 * inside the storyboard duration, collecting the added ones in affectedModels for
 * createModifies(). executeComplex() does only the base-class work, and requiresReload() is true.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.IdGenerator
import app.effect4.StoryboardUtils
import app.util.item.EffectTimelineUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

class SubtitleRefreshOperate(
    effectDataModelList: List<EffectDataModel>,
    needCheck: Boolean,
    skipTranslate: Boolean
) : EffectOperate() {
    private var models: List<EffectDataModel>
    private var affectedModels: ArrayList<EffectDataModel> = ArrayList()
    var needCheck = false
    private var skipTranslate = false
    var hasSubtitle = false
    var extraOption = false
    var uniqueId: String = ""

    init {
        //为每个model生成不重复的id
        val keys: MutableList<String> = ArrayList<String>()
        for (model in effectDataModelList) {
            if (model == null) continue
            // Each new id is generated with the ids already assigned in this loop, so three models
            // end up with three different ids.
            model.setUniqueId(IdGenerator.createUniqueEffectId(keys))
            keys.add(model.uniqueId)
        }
        // The copy is taken after the ids are set, so it holds the same model objects with their
        // new ids.
        this.models = ArrayList<EffectDataModel>(effectDataModelList)
        this.needCheck = needCheck
        this.skipTranslate = skipTranslate
    }


    fun applySubSubtitles(engine: IEngine): Boolean {
        // The refresh runs first so that getEffectsByGroup(3) returns the current group 3 models. Every
        // speech subtitle among them is deleted.
        engine.getEffectApi().refreshEffects()
        val subSubtitles = engine.getEffectApi().getEffectsByGroup(3)
        val removed = ArrayList<EffectDataModel>()
        for (effectDataModel in subSubtitles) {
            if (effectDataModel.effectAttribute != null && effectDataModel.effectAttribute.speechModel.isSpeechSubtitle) {
                removed.add(effectDataModel)
            }
        }
        val deleteOperate = EffectDeleteMultiOperate(
            removed, 3
        )
        return deleteOperate.executeSimple(engine)
    }

    fun applyUniqueModel(engine: IEngine): Boolean {
        val removed: MutableList<EffectDataModel> = ArrayList()
        // Finds the one group 3 model whose id is stored in uniqueId. executeSimple() sets
        // uniqueId just before this runs.
        removed.add(engine.getEffectApi().findEffect(uniqueId, 3))
        val deleteOperate = EffectDeleteMultiOperate(
            removed, 3
        )
        return deleteOperate.executeSimple(engine)
    }

    fun applyUntranslatedSubtitles(engine: IEngine): Boolean {
        engine.getEffectApi().refreshEffects()
        val subSubtitles = engine.getEffectApi().getEffectsByGroup(3)
        val removed: MutableList<EffectDataModel> = ArrayList()
        for (effectDataModel in subSubtitles) {
            // Every group 3 model whose isTranslateString is false is deleted, whether or not it
            // is a speech subtitle.
            if (effectDataModel != null && effectDataModel.effectAttribute != null && !effectDataModel.effectAttribute.speechModel.isTranslateString) {
                removed.add(effectDataModel)
            }
        }
        val deleteOperate = EffectDeleteMultiOperate(
            removed, 3
        )
        return deleteOperate.executeSimple(engine)
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = ArrayList<BaseOperate.Modify>()
        val em = BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, getEffectId(), affectedModels)
        modifies.add(em)
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL //所有特效都会被重新加载
        return event
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        super.executeSimple(engine)
        if (engine == null) return false
        affectedModels.clear()
        // When both flags are true, uniqueId takes the first model's id, so models must not be
        // empty in that case.
        if (hasSubtitle && skipTranslate) {
            uniqueId = models[0].uniqueId
        }
        if (needCheck) {
            if (!applySubSubtitles(engine)) {
                return false
            }
        }
        // With skipTranslate, hasSubtitle false deletes all untranslated group 3 subtitles, and
        // hasSubtitle true deletes only the model found by uniqueId. Any failed delete stops the
        // run.
        if (skipTranslate)
        {
            if (!hasSubtitle) {
                if (!applyUntranslatedSubtitles(engine)) return false
            } else {
                if (!applyUniqueModel(engine)) return false
            }
        }
        //刷新一次
        engine.getEffectApi().refreshEffects()
        // The timeline map is cloned from the freshly refreshed groups, and appendModel() below
        // updates this clone.
        val currentTimelineArray = EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectGroups())
        val filter = EffectTimelineUtils.selectLimit(false)
        var addedCount = 0
        val backgroundDuration = engine.getStoryboard().getDuration()
        for (model in models) {
            //跳过超出故事板时长的特效
            if (model == null || model.getDestVeRange() == null || model.getDestVeRange().getPosition() + model.getDestVeRange().getLength() > engine.getStoryboard().getDuration()) continue
            // Without skipTranslate, each model is placed into the timeline clone and marked as
            // translated before it is added.
            if (!skipTranslate) {
                EffectTimelineUtils.appendModel(backgroundDuration, model, currentTimelineArray, filter)
                model.effectAttribute.speechModel.isTranslateString = true
            }
            val result = EffectDao.addEffectByModel(
                engine.getStoryboard(), model, engine.getPreviewSize(), StoryboardUtils.getPreviewSize(
                    engine.getStoryboard()
                )
            )
            // addEffectByModel returns 0 on success, and only those models are reported.
            if (result == 0) {
                affectedModels.add(model)
                addedCount++
            }
        }
        // With needCheck the run succeeds even if no model was added. Otherwise at least one add
        // must succeed.
        return needCheck || addedCount > 0
    }

    override fun canUndo(): Boolean {
        return true
    }

    override fun getEffectId(): Int {
        return 3
    }

    override fun getOperateType(): Int {
        return 20
    }

    // Undo swaps the storyboard back: the deleted and the added subtitles both return.
    override fun requiresReload() = true

    override fun executeComplex(engine: IEngine?): Boolean {
        super.executeComplex(engine)
        // Returns true whatever the base call did.
        return true
    }
}
