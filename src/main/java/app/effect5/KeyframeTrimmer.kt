package app.effect5

import app.effect.model.KeyFrameRange
import com.dordeno.mobile.engine.model.EffectDataModel
import kotlin.jvm.JvmStatic

/**
 * Drops keyframes that fall outside the effect's destination range [position, position +
 * length]. Both ends are inclusive.
 */
object KeyframeTrimmer {
    @JvmStatic
    fun trimKeyframes(datamodel: EffectDataModel?) {
        if (datamodel == null) return
        val startTime = datamodel.destVeRange.position
        val endTime = startTime + datamodel.destVeRange.length
        datamodel.keyFrames?.run {
            // Discards are collected first and removed afterwards so the list is not changed while
            // it is being iterated.
            val allDiscard = ArrayList<KeyFrameRange>()
            forEach {
                if (it == null) return@forEach
                val curTime = it.curTime
                if (curTime < startTime || curTime > endTime) {
                    allDiscard.add(it)
                }
            }
            if (allDiscard.size > 0) {
                removeAll(allDiscard)
            }
        }
        // Attribute keys hold times relative to the range start, so position is added first. With
        // position 1000 and length 500, relativeTime 600 gives 1600, which is past 1500 and is
        // removed.
        if (datamodel.groupId == 20) {
            datamodel.subPlugins?.forEach { tplSubPlugin ->
                tplSubPlugin?.attributeList?.forEach {
                    it?.keyAttriList?.removeAll {
                        val offsetTime = it.relativeTime + datamodel.destVeRange.position
                        offsetTime < startTime || offsetTime > endTime
                    }
                }
            }
        }
    }
}
