/*
 * Changes the audio path stored in one storyboard clip's template info and copies the accepted
 * path onto the clip's model. Both execute methods go through applyAudio: the simple run uses
 * audioPath and the complex run passes fromUndo true, which selects undoAudioPath. applyAudioPath
 * then looks up the clip by clipIndex, resolves a duration and calls setTemplateInfo. The model is
 * updated only when that call returns 0, and createModifies reports that same model as updated.
 * getClipRange finds its clip by the model's uniqueId instead of by clipIndex.
 */
package app.clip.operate

import app.effect3.StoryboardClips
import app.effect4.ClipUtilsKt.setTemplateInfo
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.BaseOperate.ClipModify
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import jallarix.engine.clip.QClip
import jallarix.engine.storyboard.QStoryboard

class AudioPathChangeOperate @JvmOverloads constructor(
    targetModel: ClipModelV2,
    clipIndex: Int,
    undoAudioPath: String,
    audioPath: String,
    immediately: Boolean,
    duration: Int = -1,
) : BaseClipOperate() {
    private val targetModel: ClipModelV2
    private val clipIndex: Int
    private val undoAudioPath: String
    private val audioPath: String
    private val applyImmediately: Boolean
    private val durationMs: Int

    /**
     * Returns the start and length of the clip whose file matches targetModel.uniqueId, or an
     * empty range at 0 when there is no engine or clip API. Example: a clip running from 2000 to
     * 5000 yields VeRange(2000, 3000).
     */
    fun getClipRange(): VeRange {
        val engine = workSpace?.workSpace
        return if (engine != null && engine.clipApi != null) {
            val index = engine.clipApi.getClipIndexByFile(targetModel.uniqueId)
            val start = StoryboardClips.getClipTime(engine.storyboard, index)
            val duration = StoryboardClips.getClipEndTime(engine.storyboard, index) - start
            VeRange(start, duration)
        } else {
            VeRange(0, 0)
        }
    }

    init {
        this.targetModel = targetModel
        this.clipIndex = clipIndex
        this.durationMs = duration
        this.undoAudioPath = undoAudioPath
        this.audioPath = audioPath
        applyImmediately = immediately
    }

    fun applyAudio(engine: IEngine?, fromUndo: Boolean): Boolean {
        if (engine == null) {
            return false
        }
        val storyboard: QStoryboard = engine.storyboard
        val path =
            if (fromUndo) undoAudioPath else audioPath
        // Only a result code of 0 counts as success, so a missing clip, which gives 1, is reported
        // as false.
        return applyAudioPath(storyboard, path) == 0
    }

    fun applyAudioPath(storyboard: QStoryboard?, path: String?): Int {
        // Returns 1 without touching the model when the storyboard has no clip at clipIndex.
        val clip: QClip = StoryboardClips.getClip(storyboard, clipIndex) ?: return 1
        // The default duration of -1 means the value is taken from the clip's length on the
        // storyboard. Any value of 0 or more is used as given.
        val duration =
            if (durationMs >= 0) durationMs else StoryboardClips.getClipEndTime(storyboard, clipIndex) - StoryboardClips.getClipTime(storyboard, clipIndex)
        val result: Int = setTemplateInfo(clip, path, duration)
        // If setTemplateInfo fails, the tag and param11 values on the model stay as they were, so
        // model and clip still agree.
        if (result == 0) {
            targetModel.setTag(path)
            targetModel.setParam11Value(duration)
        }
        return result
    }


    override fun createModifies(): List<Modify> {
        val list = ArrayList<Modify>()
        val datas = ArrayList<ClipModelV2>()
        datas.add(targetModel)
        list.add(ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, datas))
        return list
    }

    override fun needsEngineRebuild(): Boolean {
        // Whether the engine is rebuilt follows the immediately flag given to the constructor.
        return applyImmediately
    }

    override fun getWorkType(): Int {
        return 74
    }

    override fun createRefreshEvent(engine: IEngine?): RefreshEvent? {
        // No refresh event is produced for this operation.
        return null
    }

    override fun needsStoryboard(): Boolean {
        return false
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        return applyAudio(engine, false)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return applyAudio(engine, true)
    }
}
