/*
 * Writes keyframe-related sub-plugins (transform, opacity, mask and volume) from clip models onto
 * one storyboard clip at clipIndex, as an editor operate. executeSimple() sends srcClips through
 * applySrcClips() and executeComplex() sends dstClips through applyDstClips(), and both make the
 * same EffectDao calls against engine.storyboard. createModifies() and firstClip use isBusy to
 * pick between the two lists, and canUndo() looks only at dstClips. getKeyTimes() gathers the
 * distinct keyframe times of a clip, and hasMoreKeyTimes()/hasFewerKeyTimes() compare those counts
 * for the first clip of each list. The companion getPreviousOpacity() reads the opacity of the
 * clip before the one found at the play position.
 */
package app.clip.operate

import android.text.TextUtils

import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo
import com.dordeno.mobile.engine.project.IQEWorkSpace
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

import app.clip.TrackGroup
import app.effect3.EffectDao
import app.effect3.StoryboardClips

/**
 * Holds the clip states applied by executeSimple() (srcClips) and executeComplex() (dstClips). Only
 * the first clip of each list is used for key time counts.
 */
class ClipKeyframeOperate(var srcClips: List<ClipModelV2>?,
                          var dstClips: List<ClipModelV2>?): BaseClipOperate() {


    /**
     * Read only by applySrcClips(). When true and the volume sub-plugin's first attribute holds
     * keyframes, the storyboard clip at clipIndex is enabled and the model is unhidden.
     */
    var syncKeyFrames = false

    var isEnabled = true // Enabled tag: true ==> Enabled , false ==> Disabled


    /**
     * The single storyboard index that every EffectDao write, setClipEnabled call, refresh event
     * and item modify targets. Every element of a list goes to this same index, and the primary
     * constructor leaves it at 0.
     */
    var clipIndex = 0

    /**
     * Works on clones of the given clips, which toSingleList() turns into lists. Operations built this way
     * start with isEnabled false and write to the clip at pos.
     */
    constructor(src: ClipModelV2?, dst:ClipModelV2?, pos:Int): this(src?.clone()?.toSingleList(),dst?.clone()?.toSingleList()){
        this.clipIndex = pos
        this.isEnabled = false
    }

    /**
     * The same isBusy rule as createModifies(), so this is the first clip of whichever list would
     * be reported there.
     */
    val firstClip: ClipModelV2?
        get(){

            // Uses dstClips when isBusy is false, else srcClips. Gives null when the chosen list is
            // null or empty.
            return if(!this.isBusy){
                if(!dstClips.isNullOrEmpty()){
                    dstClips!![0]
                }else{
                    null
                }
            }else{
                if(!srcClips.isNullOrEmpty()){
                    srcClips!![0]
                }else{
                    null
                }
            }

        }

    /**
     * Never gives null in practice: a null or empty list gives an empty list, which is why the !!
     * calls in hasMoreKeyTimes()/hasFewerKeyTimes() do not throw.
     */
    fun getFirstClipKeyTimes(clips: List<ClipModelV2>?): List<Int>? {
        if(!clips.isNullOrEmpty()) {
            return getKeyTimes(clips[0])
        }
        else {
            //no content
            return listOf<Int>()
        }
    }
    /**
     * Obtain key frame time set
     */
    fun getKeyTimes(clip: ClipModelV2?): List<Int> {
        // Null clips, null or empty sub-plugin lists, and null items at any level all contribute
        // nothing, so the result can be empty but is never null.
        if (clip == null) return ArrayList<Int>()
        val subPlugins: List<SubPluginInfo>? = clip.subPlugins
        if (subPlugins == null || subPlugins.isEmpty()) return ArrayList<Int>()
        val times: MutableList<Int> = ArrayList()
        // Used only as a seen-set, so times keeps first-seen order and is not sorted. Example: one
        // attribute with times 500, 0 and another with 0, 1000 give [500, 0, 1000].
        val map = HashMap<Int, Int>()
        for (subPluginInfo in subPlugins) {
            if (subPluginInfo == null) continue
            val attriItems: List<SubPluginAttriItem>? = subPluginInfo.getAttributeList()
            if (attriItems == null || attriItems.isEmpty()) continue
            for (subPluginAttriItem in attriItems) {
                if (subPluginAttriItem == null) continue
                val keyAttriList: List<KeyAttributeInfo>? = subPluginAttriItem.keyAttriList
                if (keyAttriList == null || keyAttriList.isEmpty()) continue
                for (keyFrame in keyAttriList) {
                    if (keyFrame == null) continue
                    if (!map.containsKey(keyFrame.relativeTime)) {
                        map.put(keyFrame.relativeTime, keyFrame.relativeTime)
                        times.add(keyFrame.relativeTime)
                    }
                }
            }
        }
        return times
    }

    /**
     * Returns false for a null or empty srcClips, or as soon as the transform or opacity write
     * gives a non-zero code. Writes made before that point stay applied. Mask and volume results
     * are not checked.
     */
    fun applySrcClips(engine: IEngine?): Boolean {
        val size = srcClips?.size
        if(srcClips.isNullOrEmpty()){
            return false
        }

        // Every sub-plugin write and setClipEnabled go to the clip at clipIndex.
        srcClips?.forEachIndexed { index, clip ->
            if(clip.filterEffect == null || TextUtils.isEmpty(clip.filterEffect?.key)) {
                // A clip with no filter or an empty filter key gets a new TrackGroup with a fixed
                // asset key and version 100. That group is pushed to the storyboard through
                // ClipFilterOperate before the sub-plugin writes, and engine!! throws here when
                // engine is null.
                clip.filterEffect = TrackGroup()
                clip.filterEffect?.key = "assets_android://jallarix/filter/0x4B00000000080019.xyt";
                clip.filterEffect?.version = 100;
                val clipFilter = ClipFilterOperate(clipIndex,clip.filterEffect,clip.filterEffect)
                clipFilter.isEnabled = false;
                clipFilter.executeSimple(engine!!)
            }

            // The return inside forEachIndexed leaves applySrcClips() itself, because the lambda
            // is inline, so later clips are skipped.
            if (EffectDao.setClipEffectSubPlugin(
                    engine?.storyboard?.getClip(clipIndex),
                    -10,
                    0,
                    clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_TRANSFORM)
                )
                != 0
            ) return false
            if (EffectDao.setClipEffectSubPlugin(
                    engine?.storyboard?.getClip(clipIndex),
                    16,
                    0,
                    clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_OPACITY)
                )
                != 0
            ) return false

            // 51 is the same effect type MaskOperate uses when it adds the mask effect. This
            // call's result is ignored.
            EffectDao.setClipEffectSubPlugin(
                engine?.storyboard?.getClip(clipIndex), 51, 0, clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_MASK)
            )
            // The same lookup is passed to setAudioEffectSubPlugin below. This copy is only used
            // for the keyframe check.
            val audioSub = clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE)
            EffectDao.setAudioEffectSubPlugin(
                engine?.storyboard?.getClip(clipIndex),
                clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE)
            )
            // Only the first attribute of the volume sub-plugin is checked for keyframes, and
            // nothing happens unless syncKeyFrames is also true.
            if(audioSub != null) {
                audioSub.attributeList?.let{
                    if(it.size > 0){
                        if(it[0].keyAttriList != null){
                            if(it[0].keyAttriList.size > 0) {
                                //有关键帧关联
                                if(syncKeyFrames){
                                    // engine!! throws when engine is null, but only on this path.
                                    StoryboardClips.setClipEnabled(engine!!.storyboard, clipIndex, true)
                                    clip.setHidden(false)
                                }

                            }
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Mirrors applySrcClips() without the default-filter step. Unlike it, every clip also sets the
     * storyboard enabled state from isHidden, whatever syncKeyFrames holds.
     */
    fun applyDstClips(engine: IEngine?): Boolean {
        val dstSize = dstClips?.size ?: 0
        if(dstSize == 0 || dstClips.isNullOrEmpty()){
            return false
        }

        // Indexes run from 0 to dstSize - 1, and a non-zero transform or opacity code stops the
        // loop with false.
        for(i in 0..dstSize - 1){
            val clip = dstClips!![i]
            if (EffectDao.setClipEffectSubPlugin(
                    engine?.storyboard?.getClip(clipIndex),
                    -10,
                    0,
                    clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_TRANSFORM)
                )
                != 0
            ) return false
            val ret = EffectDao.setClipEffectSubPlugin(
                engine?.storyboard?.getClip(clipIndex),
                16,
                0,
                clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_OPACITY)
            )
            if (ret != 0)
                return false

            EffectDao.setClipEffectSubPlugin(
                engine?.storyboard?.getClip(clipIndex), 51, 0, clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_MASK)
            )
            val audio = clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE)
            EffectDao.setAudioEffectSubPlugin(
                engine?.storyboard?.getClip(clipIndex),
                clip.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE)
            )

            // Runs for every clip, with enabled state set from isHidden. engine!! throws when engine
            // is null.
            StoryboardClips.setClipEnabled(engine!!.storyboard, clipIndex, !clip.isHidden)
            clip.setHidden(clip.isHidden)

            if (ret != 0)
                return false
        }

        return true
    }

    /**
     * Compares distinct key time counts of the first clip in each list. Example: 3 source times
     * against 2 destination times gives true here and false from hasFewerKeyTimes(), and equal
     * counts make both false.
     */
    fun hasMoreKeyTimes(): Boolean{
        val srcTimes = getFirstClipKeyTimes(this.srcClips)
        val dstTimes = getFirstClipKeyTimes(this.dstClips)
        return srcTimes!!.size > dstTimes!!.size
    }

    fun hasFewerKeyTimes(): Boolean{
        val srcTimes = getFirstClipKeyTimes(this.srcClips)
        val dstTimes = getFirstClipKeyTimes(this.dstClips)
        return srcTimes!!.size < dstTimes!!.size
    }


    /**
     * Always yields two entries: the clip modify, then an effect update with no payload.
     */
    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies : MutableList<BaseOperate.Modify> = ArrayList<BaseOperate.Modify>()
        val modifyClips = java.util.ArrayList<ClipModelV2>()
        var modify: BaseOperate.ClipModify
        // Reports dstClips when isBusy is false, else srcClips. When canUndo() is true the change targets
        // the item at clipIndex; otherwise it is a plain update.
        if(!isBusy){
            if(this.dstClips != null) {
                modifyClips.addAll(this.dstClips!!)
            }
            // canUndo() depends only on dstClips, so in the busy branch srcClips can still be
            // reported as an item change at clipIndex.
            modify = if (this.canUndo()) {
                BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_ITEM, modifyClips, this.clipIndex)
            } else {
                BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifyClips)
            }
        }else{
            if(this.srcClips != null) {
                modifyClips.addAll(this.srcClips!!)
            }
            modify = if (this.canUndo()) {
                BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_ITEM, modifyClips, this.clipIndex)
            } else {
                BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifyClips)
            }
        }

        modifies.add(modify)
        modifies.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
                null
            )
        )
        return modifies
    }

    /**
     * Asks only for a display refresh of the clip at clipIndex.
     */
    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY
        refreshEvent.clipIndex = clipIndex
        return refreshEvent
    }

    override fun canUndo(): Boolean {
        return dstClips != null && !dstClips!!.isEmpty()
    }

    override fun getOperateType(): Int {
        return 59
    }
    companion object {
        @JvmStatic
        fun getPreviousOpacity(iqeWorkSpace: IQEWorkSpace): Int {
            // The play position is passed to getEffectByClipId() as a long to find the clip
            // position.
            val progress = iqeWorkSpace.playerApi.control.playPosition
            val clipPosition = iqeWorkSpace.clipApi.getEffectByClipId(progress.toLong())
            // Gives 0 for any non-NORMAL clip, for sourceIndex 0 or below, or when the preceding
            // list entry is null. Otherwise it returns the opacity of the clip at sourceIndex - 1.
            if (clipPosition.clipType != ClipModelV2.ClipType.NORMAL) {
                return 0
            }
            if (clipPosition.sourceIndex > 0) {
                val clip = iqeWorkSpace.clipApi.clipList[clipPosition.sourceIndex - 1]
                if (clip != null) {
                    return clip.opacity
                }
            }
            return 0
        }

    }

    override fun skipPlayerResize(): Boolean {
        return true
    }

    /**
     * executeSimple() applies srcClips and executeComplex() applies dstClips.
     */
    override fun executeSimple(engine: IEngine?): Boolean {
        // MaskOperate builds instances with a null destination and calls only this method, so for
        // those operates applyDstClips() would return false.
        return applySrcClips(engine)
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    /**
     * Fails with false when dstClips is null or empty, which is also when canUndo() is false.
     */
    override fun executeComplex(engine: IEngine?): Boolean {
        return applyDstClips(engine)
    }

}
