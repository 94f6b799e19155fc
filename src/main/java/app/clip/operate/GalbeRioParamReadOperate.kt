/*
 * Reads the face swap parameter (QGalbeRioParam) of the storyboard clip at clipIndex into
 * galbeRioParam, as an operate that cannot be undone. Only executeSimple() does work, and callers
 * read galbeRioParam after it runs. executeComplex() returns false, and the refresh covers effects
 * and all clips.
 */
package app.clip.operate

import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

import app.effect3.StoryboardClips
import jallarix.engine.clip.QEffect

/**
 * 功能描述：换脸
 */
class GalbeRioParamReadOperate(val clipIndex: Int) : BaseClipOperate() {

    /**
     * Set by executeSimple(). It may stay null if no parameter is found.
     */
    var galbeRioParam: QEffect.QGalbeRioParam? = null

    override fun createModifies(): List<BaseOperate.Modify> {
        val modify: MutableList<BaseOperate.Modify> = mutableListOf()
        // Reports a generic clip update with no clip list attached.
        modify.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null))
        return modify
    }

    override fun createRefreshEvent(engine: IEngine): PlayerRefreshListener.RefreshEvent {
        //刷新片段
        return PlayerRefreshListener.RefreshEvent().apply {
            refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL
            // The this@ qualifier is needed because inside apply a bare clipIndex resolves to the
            // RefreshEvent's own field.
            clipIndex = this@GalbeRioParamReadOperate.clipIndex
        }
    }

    override fun executeComplex(engine: IEngine): Boolean {
        return false
    }

    /**
     * Reads the face swap parameter into galbeRioParam and always returns true, even when the
     * result is null.
     */
    override fun executeSimple(engine: IEngine): Boolean {
        // apply stores the result, and let discards it and yields true.
        return StoryboardClips.getGalbeRioParam(engine.storyboard, clipIndex).apply {
            galbeRioParam = this
        }.let { true }
    }

    override fun canUndo(): Boolean {
        return false
    }

    override fun getOperateType(): Int {
        return 83
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

}
