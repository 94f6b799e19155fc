/*
 * Replaces the media of the clip at clipIndex by inserting a duplicate right after it and pointing
 * that duplicate at videoPath. executeSimple runs a fixed chain of engine calls and returns false
 * at the first nonzero result: duplicate, clear property 12325 on the original if it is set,
 * insert the copy at clipIndex + 1, call removeGalbeRioEffect on that slot, then set 12325 on the
 * copy. It then gives the copy a fresh id and sets videoPath. The operation always requests a
 * rebuild and a reload, and its refresh event seeks to 0.
 */
package app.clip.operate

import app.effect3.StoryboardClips
import app.effect4.IdGenerator
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.BaseOperate.ClipModify
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import jallarix.engine.clip.QClip

class ClipPathReplaceOperate(
    var clipIndex: Int,
    videoFullPath: String,
    var layerIndex: Int,
) : BaseClipOperate() {
    var videoPath: String

    init {
        videoPath = videoFullPath
    }

    override fun createModifies(): List<Modify> {
        val list = ArrayList<Modify>()
        list.add(ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
        return list
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        var result = 0
        // engine must not be null, because it is dereferenced with !! here.
        val storyboard = engine!!.storyboard
        val clip = StoryboardClips.getClip(storyboard, clipIndex)

        // The copy is taken before 12325 is cleared on the original, so at this point it still
        // holds the original's value.
        val cloneClip = QClip()
        result = clip.duplicate(cloneClip)
        if (result != 0) {
            return false
        }
        if (clip.getProperty(12325) as Boolean) {
            result = clip.setProperty(12325, false)
            if (result != 0) {
                return false
            }
        }

        // Example: with clipIndex 3, the copy goes in at index 4, and the effect removal and
        // property writes below all act on that slot.
        result = StoryboardClips.insertClipAt(storyboard, cloneClip, clipIndex + 1)
        if (result != 0){
            return false
        }
        result = StoryboardClips.removeGalbeRioEffect(storyboard, clipIndex + 1)
        if (result != 0) {
            return false
        }
        result = cloneClip.setProperty(12325, true)
        if (result != 0) {
            return false
        }
        // The result of the id write is not checked, and only the path write decides the returned
        // value.
        cloneClip.setProperty(12348, IdGenerator.generateClipId())
        result =  cloneClip.setProperty(12327, videoPath)
        return result == 0
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }

    override fun needsEngineRebuild(): Boolean {
        return true
    }

    override fun createRefreshEvent(engine: IEngine?): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.refreshType = OperaRefreshType.TYPE_REBUILD
        refreshEvent.seekTime = 0
        return refreshEvent
    }

    override fun getWorkType(): Int {
        return 81
    }
}
