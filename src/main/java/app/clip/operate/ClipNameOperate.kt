/*
 * Writes a list of strings into the filePath of each clip, in clip order. Each clip model is
 * cloned, the clone gets its string, and StoryboardClips.insertClipV2 writes it at the index
 * looked up by its uniqueId. The call succeeds only when the list length equals the clip count and
 * every insert returns 0. Afterwards the operation asks for a reload of clips and effects and a
 * rebuild event with seekTime -1, without an engine rebuild.
 */
package app.clip.operate

import app.effect3.StoryboardClips
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

class ClipNameOperate : BaseClipOperate {
    /**
     * Stays null with the no-argument constructor, and then executeSimple returns false.
     */
    private var clipNames: Array<String>? = null

    constructor()

    constructor(list: Array<String>) : this() {
        clipNames = list
    }

    fun applyClipNames(engine: IEngine?): Boolean {
        val clips = engine?.clipApi?.clipList
        // A null engine passes the safe calls above and throws here.
        engine!!
        val storyboard = engine.storyboard
        var renamedCount = 0
        val clipCount = clips?.size ?: 0
        // A count mismatch changes nothing: 3 clips with 2 names returns false.
        if (clipNames != null && clipCount == clipNames!!.size) {
            for (i in 0 until clipCount) {
                // A null entry ends the loop, leaving renamedCount below clipCount, so the result
                // is false.
                val orgModel = clips?.get(i) ?: break
                // 克隆Clip，用于修改
                var newModel: ClipModelV2
                newModel = try {
                    orgModel.clone()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Clips already written earlier in the loop keep their new values.
                    return false
                }
                // 应用名称
                newModel.filePath = clipNames!![i]
                // 写入到引擎
                if (StoryboardClips.insertClipV2(storyboard, newModel, engine.clipApi.getClipIndexByPath(newModel.uniqueId)) == 0) {
                    renamedCount++
                }
            }
            // A failed insert does not stop the loop, but any one of them makes the result false.
            return renamedCount == clipCount
        }
        return false
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = ArrayList<BaseOperate.Modify>()
        modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
        modifies.add(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null))

        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val ev = PlayerRefreshListener.RefreshEvent()
        ev.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        ev.seekTime = -1
        return ev
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun isRefreshable(): Boolean = false

    override fun getWorkType(): Int {
        return 52
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        return applyClipNames(engine)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }
}
