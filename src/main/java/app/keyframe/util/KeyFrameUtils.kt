/*
 * Edits the keyframe lists stored inside clip and effect models, either to match values read back
 * from the storyboard engine or to follow changes to a clip's timing. Each model holds
 * sub-plugins, each sub-plugin a list of attributes and each attribute a mutable list of
 * KeyAttributeInfo entries with a relativeTime and an attrValue; almost every method walks that
 * three-level tree and changes those lists in place or replaces them. The sync methods choose
 * sub-plugins by path and attributes by uniform name, then write one value at one time by updating
 * the first entry at that time or appending a new one. The refresh methods read engine values for
 * a clip first, store them on the model and only then call the matching sync, because each sync
 * reads the model fields just written. The remaining methods shift, scale, mirror, trim, split and
 * delete keyframes, and several of them rebuild a list from clones instead of editing it.
 */
package app.keyframe.util

import app.clip.LayerInfo
import app.effect.model.EffectSegment
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect4.ClipUtilsKt.normalizeAngle
import app.media.ShaderUniforms
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo
import com.dordeno.mobile.engine.model.keyframe.utils.KeyFrameAttrType
import com.dordeno.mobile.engine.project.IQEWorkSpace
import com.dordeno.mobile.engine.work.IEngine
import jallarix.engine.base.QRange
import jallarix.engine.storyboard.QStoryboard

/**
 * 关键帧工具类
 *
 * 提供关键帧操作相关的工具方法，包括关键帧时间调整、值设置等
 */
object KeyFrameUtils {
    // ==================== 常量定义 ====================

    const val INVALID_INDEX = -1

    const val MODE_ONE = 1

    const val MODE_TWO = 2

    const val MODE_THREE = 3

    /**
     * Updates the first entry whose relativeTime equals time, or appends a new entry at the end
     * when none matches; the list is not re-sorted, so an appended frame can sit after frames with
     * later times. A null list is ignored and null entries are skipped. The Int value is widened
     * to Double, so 80 is stored as 80.0. Later entries with the same time keep their old values,
     * because the search stops at the first match.
     */
    fun upsertKeyAttr(list: MutableList<KeyAttributeInfo>?, attrValue: Int, time: Int) {
        if (null == list) {
            return
        }
        var find = false
        for (info in list) {
            if (null != info && info.relativeTime == time) {
                info.attrValue = attrValue.toDouble()
                find = true
                break
            }
        }
        if (!find) {
            list.add(KeyAttributeInfo(time, attrValue.toDouble()))
        }
    }

    /**
     * This copies backgroundEffect.version into the opacityA attribute at time. Nothing happens when
     * backgroundEffect is null.
     */
    fun syncClipFilterKeyFrames(clipModelV2: ClipModelV2?, time: Int) {
        if (null == clipModelV2 || clipModelV2.backgroundEffect == null) {
            return
        }
        // Only sub-plugins with the filter path are touched, and inside them only the
        // UNIFORM_OPACITY_A attribute receives the value; every other attribute keeps its
        // keyframes. If several sub-plugins share that path, each of them is updated. A null or
        // empty sub-plugin list ends the method without changes.
        if (null != clipModelV2.subPlugins && clipModelV2.subPlugins.size > 0) {
            for (subPluginInfo in clipModelV2.subPlugins) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "assets_android://jallarix/filter/0x4B00000000080019.xyt") {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (ShaderUniforms.UNIFORM_OPACITY_A == attributeItem.name) {
                            upsertKeyAttr(
                                attributeItem.keyAttriList,
                                clipModelV2.backgroundEffect.version, time
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes clipModelV2.opacity as a volume keyframe at time into the UNIFORM_AUDIO_GAIN
     * attribute of every sub-plugin whose path is EFFECT_MUSIC_TEMPLATE. The value goes through
     * setVolumeKeyFrames, so it is divided by 100: an opacity of 100 is stored as 1.0. A null
     * model, a null or empty sub-plugin list, or a missing attribute leaves everything as it was.
     */
    fun syncClipMusicKeyFrames(clipModelV2: ClipModelV2?, time: Int) {
        if (null == clipModelV2) {
            return
        }
        if (null != clipModelV2.subPlugins && clipModelV2.subPlugins.size > 0) {
            for (subPluginInfo in clipModelV2.subPlugins) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "EFFECT_MUSIC_TEMPLATE") {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (ShaderUniforms.UNIFORM_AUDIO_GAIN == attributeItem.name) {
                            setVolumeKeyFrames(
                                attributeItem.keyAttriList,
                                clipModelV2.opacity,
                                time
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies effectDataModel.mainAudioVolume into the UNIFORM_STRENGTH keyframe at time, for
     * sub-plugins with either of the two paths under collage or mixmodel. Unlike the music syncs,
     * no division by 100 happens here: the Int is only widened to Double through upsertKeyAttr, so
     * 70 is stored as 70.0.
     */
    fun syncCollageKeyFrames(effectDataModel: EffectDataModel?, time: Int) {
        if (null == effectDataModel) {
            return
        }
        if (null != effectDataModel.subPlugins && effectDataModel.subPlugins.size > 0) {
            for (subPluginInfo in effectDataModel.subPlugins) {
                if (subPluginInfo == null) continue
                if ((subPluginInfo.subPluginPath == "assets_android://jallarix/collage/0x4B000000000F000B.xyt"
                            || subPluginInfo.subPluginPath == "assets_android://jallarix/mixmodel/0x4B000000000F000B.xyt")
                ) {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (ShaderUniforms.UNIFORM_STRENGTH == attributeItem.name) {
                            upsertKeyAttr(
                                attributeItem.keyAttriList,
                                effectDataModel.mainAudioVolume, time
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * For sub-plugins with any of the four mask paths, converts the effect's maskInfo into
     * keyframe values at time through setMaskKeyFrameValue, with one call per recognised uniform
     * name. Each branch passes on the same name it matched, so the if-chain only decides which
     * attributes are touched; attributes with other names are left alone. When maskInfo is null,
     * every call returns early and nothing changes.
     */
    fun syncEffectMaskKeyFrames(effectModel: EffectDataModel?, time: Int) {
        if (null == effectModel) {
            return
        }
        if (null != effectModel.subPlugins && effectModel.subPlugins.size > 0) {
            for (subPluginInfo in effectModel.subPlugins) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040001.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040002.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040003.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040004.xyt"
                ) {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue

                        // Read anew for each attribute from the model field; setMaskKeyFrameValue
                        // only reads it, so every attribute handled in one call gets values from
                        // the same mask state.
                        val maskInfo = effectModel.maskInfo
                        if (attributeItem.name == ShaderUniforms.UNIFORM_CENTER_X) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_CENTER_X
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_CENTER_Y) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_CENTER_Y
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_RADIUS_1) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_RADIUS_1
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_RADIUS_2) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_RADIUS_2
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_ROTATION) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_ROTATION
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SOFTNESS) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_SOFTNESS
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_REVERSED) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_REVERSED
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_ROUND) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList,
                                maskInfo,
                                time,
                                ShaderUniforms.UNIFORM_ROUND
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as syncClipMusicKeyFrames but for an effect: effectModel.audioVolume is written to
     * UNIFORM_AUDIO_GAIN at time after division by 100, so 50 is stored as 0.5.
     */
    fun syncEffectMusicKeyFrames(effectModel: EffectDataModel?, time: Int) {
        if (null == effectModel) {
            return
        }
        if (null != effectModel.subPlugins && effectModel.subPlugins.size > 0) {
            for (subPluginInfo in effectModel.subPlugins) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "EFFECT_MUSIC_TEMPLATE") {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (ShaderUniforms.UNIFORM_AUDIO_GAIN == attributeItem.name) {
                            setVolumeKeyFrames(
                                attributeItem.keyAttriList,
                                effectModel.audioVolume,
                                time
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the current values of one storyboard clip at time back into the model, then rewrites
     * the model's keyframes at that time from them. There are three reads in order: an attribute
     * value with the arguments 16 and 0, mask info with 51 and 0, and effect position info with
     * -10 and 0. Each result is applied only when its read succeeds, so a failed read leaves that
     * part of the model and its keyframes unchanged. The same time serves both as the engine query
     * position and as the relativeTime of the written keyframes.
     */
    fun refreshClipKeyFrames(
        model: ClipModelV2,
        engine: IEngine,
        clipIndex: Int,
        time: Int
    ) {
        // Fetched once and reused for all three reads, so every value comes from the same
        // storyboard object; getClip(clipIndex) is called again for each read.
        var storyboard = engine.getStoryboard()
        val attrValue = EffectDao.getClipAttrValue(
            storyboard.getClip(clipIndex),
            16,
            0,
            time
        )
        // -1 is the failure value of getClipAttrValue; any other value, 0 included, is first
        // stored in backgroundEffect.version and then copied into the keyframe list by
        // syncClipFilterKeyFrames, which reads that field, so the store has to come before the
        // sync.
        if (attrValue != -1) {
            model.backgroundEffect.version = attrValue
            syncClipFilterKeyFrames(model, time)
        }
        //蒙层关键帧
        val engineMaskInfo = EffectDao.getClipMaskInfo(
            storyboard.getClip(clipIndex),
            51,
            0,
            time
        )
        // The model's previous maskType, or null when the model had no mask info, is put on the
        // engine result before that result replaces model.maskInfo, so the refresh keeps the type
        // the model already had. The sync reads the new maskInfo, which is why it runs after the
        // assignment.
        if (null != engineMaskInfo) {
            engineMaskInfo.maskType = model.getMaskInfo()?.maskType
            model.maskInfo = engineMaskInfo
            syncClipMaskKeyFrames(model, time)
        }
        val keyEffectPosInfo = EffectDao.getClipEffectPosInfo(
            storyboard.getClip(clipIndex),
            -10,
            0,
            time
        )
        // Read before the null check so that writeClip is handed the model's own params array;
        // writing it back to model.params before the sync makes syncImageEffectKeyFrames resolve
        // the five transform values against the updated segments.
        val effectSegments = model.params
        if (null != keyEffectPosInfo) {
            keyEffectPosInfo.writeClip(effectSegments)
            model.params = effectSegments
            syncImageEffectKeyFrames(model, time)
        }
    }

    /**
     * Clip counterpart of syncEffectMaskKeyFrames: for the four mask paths, every recognised mask
     * uniform gets its keyframe at time set from clipModelV2.maskInfo. The refresh methods call it
     * right after maskInfo has been replaced, and a null maskInfo makes each inner call return
     * without writing.
     */
    fun syncClipMaskKeyFrames(clipModelV2: ClipModelV2?, time: Int) {
        if (null == clipModelV2) {
            return
        }
        if (null != clipModelV2.subPlugins && clipModelV2.subPlugins.size > 0) {
            for (subPluginInfo in clipModelV2.subPlugins) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040001.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040002.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040003.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040004.xyt"
                ) {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (attributeItem.name == ShaderUniforms.UNIFORM_CENTER_X) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_CENTER_X
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_CENTER_Y) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_CENTER_Y
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_RADIUS_1) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_RADIUS_1
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_RADIUS_2) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_RADIUS_2
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_ROTATION) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_ROTATION
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SOFTNESS) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_SOFTNESS
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_REVERSED) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_REVERSED
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_ROUND) {
                            setMaskKeyFrameValue(
                                attributeItem.keyAttriList, clipModelV2.maskInfo, time,
                                ShaderUniforms.UNIFORM_ROUND
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts one field of maskInfo into the number stored in the keyframe, then writes it at
     * time with the same find-or-append rule as upsertKeyAttr. A null list or null maskInfo
     * returns before anything is written. A name outside the matched set still writes 0.0 at time,
     * so callers pass only the names listed below.
     */
    fun setMaskKeyFrameValue(
        list: MutableList<KeyAttributeInfo>?,
        maskInfo: EffectMaskInfo?,
        time: Int,
        name: String
    ) {
        if (null == list) {
            return
        }
        if (null == maskInfo) {
            return
        }
        // Starts at 0.0, which is also the stored value for UNIFORM_REVERSED when maskInfo.reverse
        // is false.
        var value = 0.0
        if (name == ShaderUniforms.UNIFORM_CENTER_X) {
            // Doubled and offset by 10000: a centerX of 0 is stored as 10000.0 and a centerX of
            // -2000 as 6000.0. centerY below uses the same mapping.
            value = (maskInfo.centerX * 2 + 10000).toDouble()
        } else if (name == ShaderUniforms.UNIFORM_CENTER_Y) {
            value = (maskInfo.centerY * 2 + 10000).toDouble()
        } else if (name == ShaderUniforms.UNIFORM_RADIUS_1) {
            // UNIFORM_RADIUS_1 takes radiusY and UNIFORM_RADIUS_2 takes radiusX, each doubled: a
            // radiusY of 1500 is stored under UNIFORM_RADIUS_1 as 3000.0.
            value = (maskInfo.radiusY * 2).toDouble()
        } else if (name == ShaderUniforms.UNIFORM_RADIUS_2) {
            value = (maskInfo.radiusX * 2).toDouble()
        } else if (name == ShaderUniforms.UNIFORM_SOFTNESS) {
            // Softness here and rectRound below are stored without scaling, only widened to
            // Double.
            value = maskInfo.softness.toDouble()
        } else if (name == ShaderUniforms.UNIFORM_ROUND) {
            value = maskInfo.rectRound.toDouble()
        } else if (name == ShaderUniforms.UNIFORM_ROTATION) {
            // Worked: a normalized angle of 45 ends up stored as 4500.0.
            value = (normalizeAngle(maskInfo.rotation) * 100).toDouble() //旋转角度 放大100倍
        } else if (name == ShaderUniforms.UNIFORM_REVERSED && maskInfo.reverse) {
            // Reversed masks are stored as 100 and non-reversed ones as 0, the same 0/100 pair
            // that invertReverseKeyFrames swaps.
            value = 100.0
        }

        // Same rule as upsertKeyAttr: only the first entry at time is changed, and when there is
        // none a new entry goes to the end of the list.
        var find = false
        for (info in list) {
            if (null != info && info.relativeTime == time) {
                info.attrValue = value
                find = true
                break
            }
        }
        if (!find) {
            list.add(KeyAttributeInfo(time, value))
        }
    }

    /**
     * For the four imageeffect paths, looks up each of the five transform uniforms (scale, shift,
     * angle) in clipModelV2.params and writes the found value at time. The model itself must be
     * non-null here, unlike in the other sync methods. A null params array makes every lookup
     * fail, so no keyframe is written or changed.
     */
    fun syncImageEffectKeyFrames(clipModelV2: ClipModelV2, time: Int) {
        // Read once, so all five attributes of every matching sub-plugin are resolved against the
        // same array.
        val effectSegments = clipModelV2.params
        if (null != clipModelV2.subPlugins && clipModelV2.subPlugins.size > 0) {
            for (subPluginInfo in clipModelV2.subPlugins) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt"
                ) {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (attributeItem.name == ShaderUniforms.UNIFORM_SCALE_X) {
                            setClipKeyFrameValue(
                                attributeItem.keyAttriList,
                                effectSegments,
                                time,
                                ShaderUniforms.UNIFORM_SCALE_X
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SCALE_Y) {
                            setClipKeyFrameValue(
                                attributeItem.keyAttriList,
                                effectSegments,
                                time,
                                ShaderUniforms.UNIFORM_SCALE_Y
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SHIFT_X) {
                            setClipKeyFrameValue(
                                attributeItem.keyAttriList,
                                effectSegments,
                                time,
                                ShaderUniforms.UNIFORM_SHIFT_X
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SHIFT_Y) {
                            setClipKeyFrameValue(
                                attributeItem.keyAttriList,
                                effectSegments,
                                time,
                                ShaderUniforms.UNIFORM_SHIFT_Y
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_ANGLE_Z) {
                            setClipKeyFrameValue(
                                attributeItem.keyAttriList,
                                effectSegments,
                                time,
                                ShaderUniforms.UNIFORM_ANGLE_Z
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves name to a segment value through findClipAttrValue and writes it at time. A lookup
     * result of -1 stops the method before the list is touched, so a missing label neither adds
     * nor changes a keyframe; a segment whose value is actually -1 is handled the same way as a
     * missing one.
     */
    fun setClipKeyFrameValue(
        list: MutableList<KeyAttributeInfo>?,
        segments: Array<EffectSegment>?,
        time: Int,
        name: String
    ) {
        if (null == list) {
            return
        }
        val value = findClipAttrValue(name, segments)
        if (value == -1) {
            return
        }

        // The search stops at the first entry whose time equals time; with no match a new entry is
        // appended at the end, without sorting.
        var find = false
        for (info in list) {
            if (null != info && info.relativeTime == time) {
                info.attrValue = value.toDouble()
                find = true
                break
            }
        }
        if (!find) {
            list.add(KeyAttributeInfo(time, value.toDouble()))
        }
    }


    /**
     * Stores value divided by 100 at time, with the first-match-or-append rule. The division runs
     * in Float before widening to Double, so 80 yields 0.800000011920929 rather than exactly 0.8,
     * while 150 yields exactly 1.5. A null list is ignored.
     */
    fun setVolumeKeyFrames(list: MutableList<KeyAttributeInfo>?, value: Int, time: Int) {
        if (null == list) {
            return
        }
        // 音量按百分比换算
        var find = false
        for (info in list) {
            if (null != info && info.relativeTime == time) {
                info.attrValue = (value * 1.0f / 100).toDouble()
                find = true
                break
            }
        }
        if (!find) {
            list.add(KeyAttributeInfo(time, (value * 1.0f / 100).toDouble()))
        }
    }

    /**
     * Returns posY of the first non-null segment whose label equals name, scanning in array order;
     * later segments with the same label are not looked at. A null array or no match returns -1,
     * the value setClipKeyFrameValue treats as not found.
     */
    fun findClipAttrValue(name: String, segments: Array<EffectSegment>?): Int {
        if (null == segments) {
            return -1
        }
        for (effectSegment in segments) {
            if (effectSegment == null) continue
            if (name == effectSegment.label) {
                return effectSegment.posY
            }
        }
        return -1
    }

    /**
     * Mirrors every keyframe time of the clip around time: each relativeTime becomes time minus
     * its old value, so with time 5000 a frame at 1200 moves to 3800 and one at 5000 moves to 0.
     * Running it twice with the same time restores the original times. Entries keep their
     * positions in the list, so a list ascending in time comes out descending. Sub-plugins with a
     * null attributeList are skipped, and a null sub-plugin list returns at once.
     */
    @JvmStatic
    fun negateKeyFrameTimes(clipModelV2: ClipModelV2, time: Int) {
        if (null == clipModelV2.subPlugins) {
            return
        }
        for (subPluginInfo in clipModelV2.subPlugins) {
            if (null == subPluginInfo.attributeList) {
                continue
            }
            for (attributeItem in subPluginInfo.attributeList) {
                if (attributeItem == null) continue
                if (null != attributeItem.keyAttriList && attributeItem.keyAttriList.size > 0) {
                    for (keyAttributeInfo in attributeItem.keyAttriList) {
                        if (keyAttributeInfo == null) continue
                        keyAttributeInfo.relativeTime = time - keyAttributeInfo.relativeTime
                    }
                }
            }
        }
    }

    /**
     * This runs the same sequence as refreshClipKeyFrames, but reads the workspace's storyboard with
     * the same -1 and null checks.
     */
    fun refreshClipKeyFramesByWorkSpace(
        model: ClipModelV2,
        iqeWorkSpace: IQEWorkSpace,
        clipIndex: Int,
        time: Int
    ) {
        // getStoryboard() is called anew for each of the three reads instead of being fetched once
        // as in refreshClipKeyFrames.
        val effectPosInfo = EffectDao.getClipAttrValue(
            iqeWorkSpace.getStoryboard().getClip(clipIndex),
            16,
            0,
            time
        )
        if (effectPosInfo != -1) {
            model.backgroundEffect.version = effectPosInfo
            syncClipFilterKeyFrames(model, time)
        }

        val engineMaskInfo = EffectDao.getClipMaskInfo(
            iqeWorkSpace.getStoryboard().getClip(clipIndex),
            51,
            0,
            time
        )
        // As in the engine variant, the old maskType is put on the engine result before the swap,
        // and the sync runs afterwards so it reads the new mask values.
        if (null != engineMaskInfo) {
            engineMaskInfo.maskType = model.getMaskInfo()?.maskType
            model.maskInfo = engineMaskInfo
            syncClipMaskKeyFrames(model, time)
        }

        val keyEffectPosInfo = EffectDao.getClipEffectPosInfo(
            iqeWorkSpace.getStoryboard().getClip(clipIndex),
            -10,
            0,
            time
        )
        // Same order as the engine variant: writeClip fills the model's own params array, and only
        // after it is stored back does the image-effect sync read it.
        val effectSegments = model.params
        if (null != keyEffectPosInfo) {
            keyEffectPosInfo.writeClip(effectSegments)
            model.params = effectSegments
            syncImageEffectKeyFrames(model, time)
        }
    }

    /**
     * Overwrites every keyframe, at every time, of the attribute named attr in each of the four
     * mask sub-plugins with the same value. value is stored as given, without the doubling, offset
     * or scaling by 100 that setMaskKeyFrameValue applies, so callers pass numbers already in the
     * stored form. A null or empty list does nothing.
     */
    fun setMaskAttrValue(
        subPluginInfos: MutableList<SubPluginInfo?>?,
        value: Double,
        attr: String
    ) {
        if (null != subPluginInfos && subPluginInfos.size > 0) {
            for (subPluginInfo in subPluginInfos) {
                if (subPluginInfo == null) continue
                if (subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040001.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040002.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040003.xyt"
                    || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040004.xyt"
                ) {
                    for (attributeItem in subPluginInfo.attributeList) {
                        if (attributeItem == null) continue
                        if (attr == attributeItem.name) {
                            setAllKeyFrameValues(attributeItem.keyAttriList, value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Assigns value to each non-null entry; times are left alone, and an empty or null list is a
     * no-op.
     */
    fun setAllKeyFrameValues(list: MutableList<KeyAttributeInfo?>?, value: Double) {
        if (null == list) {
            return
        }
        for (keyAttributeInfo in list) {
            if (keyAttributeInfo == null) continue
            keyAttributeInfo.attrValue = value
        }
    }

    /**
     * Moves every keyframe of an effect by timeShift, both in the model-level keyFrames list and
     * under each sub-plugin attribute. Only the model-level entries also have curTime moved, by
     * curTimeShift, which may differ from timeShift. Example: with timeShift -500 a keyframe at
     * 2000 moves to 1500 in both places.
     */
    fun shiftEffectKeyFrames(effectModel: EffectDataModel, timeShift: Int, curTimeShift: Int) {
        for (keyAttributeInfo in effectModel.keyFrames) {
            keyAttributeInfo.setRelativeTime(keyAttributeInfo.relativeTime + timeShift)
            keyAttributeInfo.curTime += curTimeShift
        }
        // toMutableList builds a new list holding the same objects, so looping over the copy still
        // edits the model's own sub-plugins and keyframes; only list membership is detached.
        val sps = if (null == effectModel.getSubPlugins()) java.util.ArrayList<SubPluginInfo>() else effectModel.getSubPlugins()
            .toMutableList()

        for (sp in sps) {
            // A null attribute list skips that sub-plugin via continue, and a null keyframe list
            // below skips that attribute, instead of failing.
            val attributeItems = sp.getAttributeList()?.toMutableList() ?: continue
            for (attr in attributeItems) {
                val keyframes = attr.keyAttriList?.toMutableList() ?: continue
                for (kf in keyframes) {
                    kf.relativeTime = kf.relativeTime + timeShift
                }
            }
        }
    }

    /**
     * Rescales every keyframe time by effectModel.speed / scale and truncates toward zero, both at
     * model level and under every sub-plugin attribute. Example: speed 1 and scale 2 turn 1000
     * into 500; speed 1 and scale 3 turn 1000 into 333. curTime is not changed.
     */
    fun scaleEffectKeyFrames(effectModel: EffectDataModel, scale: Float) {
        for (keyAttributeInfo in effectModel.keyFrames) {
            // Model-level and sub-plugin keyframes go through the same formula, so both sets stay
            // aligned after the call.
            keyAttributeInfo.setRelativeTime((keyAttributeInfo.relativeTime * effectModel.speed / scale).toInt())
        }
        val sps = if (null == effectModel.getSubPlugins()) java.util.ArrayList<SubPluginInfo>() else effectModel.getSubPlugins()
            .toMutableList()
        for (sp in sps) {
            val attributeItems = sp.getAttributeList()?.toMutableList() ?: continue
            for (attr in attributeItems) {
                val keyframes = attr.keyAttriList?.toMutableList() ?: continue
                for (kf in keyframes) {
                    kf.relativeTime = (kf.relativeTime * effectModel.speed / scale).toInt()
                }
            }
        }
    }

    /**
     * Drops every keyframe whose relativeTime is targetTime or later, keeping only those strictly
     * before it: with targetTime 3000 a frame at 2999 stays while frames at 3000 and 4000 go.
     * Matches are gathered first and removed with removeAll after the loop, so the list is not
     * changed while the for loop iterates it.
     */
    @JvmStatic
    fun removeKeyFramesFrom(clipModelV2: ClipModelV2?, targetTime: Int) {
        if (null == clipModelV2) {
            return
        }
        val sps = clipModelV2.subPlugins ?: return
        for (sp in sps){
            if (null == sp) continue
            val attributes = sp.attributeList ?: continue
            for (attr in attributes){
                if (null == attr) continue
                val list = attr.keyAttriList
                if (null != list && list.size > 0) {
                    val tempList: MutableList<KeyAttributeInfo> = java.util.ArrayList()
                    for (item in list){
                        if(item == null){
                            continue
                        }
                        if (item.relativeTime < targetTime) {
                            continue
                        }
                        tempList.add(item)
                    }
                    list.removeAll(tempList)
                }
            }
        }
    }

    /**
     * Flips each UNIFORM_REVERSED keyframe value around 100: 100 becomes 0 and 0 becomes 100,
     * matching the pair written by setMaskKeyFrameValue, and 30 would become 70. Running it twice
     * restores the original values. Only that one attribute of the given sub-plugin is touched; a
     * null sub-plugin returns at once.
     */
    fun invertReverseKeyFrames(sp: SubPluginInfo?) {
        if (null == sp) {
            return
        }
        for (attr in sp.attributeList) {
            if (null == attr) continue
            if (ShaderUniforms.UNIFORM_REVERSED == attr.name) {
                val list = attr.keyAttriList
                for (item in list) {
                    if (null == item) continue
                    item.attrValue = (100 - item.attrValue) // 蒙版反转
                }
            }
        }
    }

    /**
     * Replaces every keyframe time of the clip with element 1 of the array that
     * StoryboardClips.getCurveRange2 returns for the range 0..relativeTime of clip clipIndex. The
     * boolean handed on is the negation of revert: revert true passes false, and revert false
     * passes true. When adjustedLength is 0, no time changes, because the check skips every frame.
     */
    @JvmStatic
    fun convertKeyFrameTimes(
        storyboard: QStoryboard,
        clipModelV2: ClipModelV2?,
        clipIndex: Int,
        revert: Boolean
    ) {
        if (null == clipModelV2) {
            return
        }
        val sps = clipModelV2.subPlugins ?: return
        for (sp in sps) {
            if (null == sp) continue
            val attributes = sp.attributeList ?: continue
            for (attr in attributes) {
                if (null == attr) continue
                val list = attr.keyAttriList
                if (null != list && list.size > 0) {
                    for (keyAttributeInfo in list) {
                        if (keyAttributeInfo == null) continue
                        if (clipModelV2.adjustedLength == 0) {
                            continue
                        }
                        if (revert) {
                            keyAttributeInfo.relativeTime = StoryboardClips.getCurveRange2(
                                storyboard, clipIndex,
                                QRange(0, keyAttributeInfo.relativeTime), false
                            )[1]
                        } else {
                            keyAttributeInfo.relativeTime = StoryboardClips.getCurveRange2(
                                storyboard, clipIndex,
                                QRange(0, keyAttributeInfo.relativeTime), true
                            )[1]
                        }
                    }
                }
            }
        }
    }

    /**
     * Multiplies each keyframe time by scale and truncates toward zero: with scale 0.5, 1500
     * becomes 750 and 999 becomes 499. Unlike scaleEffectKeyFrames, speed plays no part and there
     * is no model-level list.
     */
    @JvmStatic
    fun scaleKeyFrameTimes(clipModelV2: ClipModelV2?, scale: Float) {
        if (null == clipModelV2) {
            return
        }
        val sp = clipModelV2.subPlugins ?: return
        for (subPluginInfo in sp){
            if (subPluginInfo == null) continue
            val attribute = subPluginInfo.attributeList ?: continue
            for (attr in attribute){
                if (null == attr) continue
                val list = attr.keyAttriList
                if (null != list && list.size > 0){
                    for (keyAttributeInfo in list){
                        if (keyAttributeInfo == null) continue
                        keyAttributeInfo.relativeTime = (keyAttributeInfo.relativeTime * scale).toInt()
                    }
                }
            }
        }
    }

    /**
     * Rescales each time by newLength / oldLength, so a frame keeps its proportional place when
     * the clip length changes: oldLength 3000 and newLength 2000 turn 1500 into 1000 and 2999 into
     * 1999. The division runs first in Float, and the result is truncated toward zero.
     */
    @JvmStatic
    fun scaleKeyFrameTimesByRatio(clipModelV2: ClipModelV2?, oldLength: Int, newLength: Int) {
        if (null == clipModelV2) {
            return
        }
        val sp = clipModelV2.subPlugins ?: return
        for (subPluginInfo in sp){
            if (subPluginInfo == null) continue
            val attribute = subPluginInfo.attributeList ?: continue
            for (attr in attribute){
                if (null == attr) continue
                val list = attr.keyAttriList
                if (null != list && list.size > 0) {
                    for (keyAttributeInfo in list){
                        if (keyAttributeInfo == null) continue
                        // A zero oldLength leaves every time unchanged.
                        if (oldLength == 0) {
                            continue
                        }
                        keyAttributeInfo.relativeTime = (keyAttributeInfo.relativeTime * 1.0f / oldLength * newLength).toInt()
                    }
                }
            }
        }
    }

    /**
     * 片段截断关键帧，去掉超出片段范围的关键帧
     */
    fun trimKeyFramesToNewModel(
        clipModelV2: ClipModelV2, oldModelV2: ClipModelV2
    ) {
        val models = clipModelV2
        // Times are relative to the old start. A frame's absolute position is oldEngineStart plus
        // relativeTime; it is dropped when that lies outside the new timelineStart..timelineEnd
        // inclusive, and otherwise rebased by subtracting how far the start moved. Example: old
        // start 1000, new start 1500, new end 4000: a frame at 300 (1300) is dropped, one at 800
        // (1800) becomes 300, one at 3200 (4200) is dropped.
        val oldEngineStart = oldModelV2.timelineStart
        val sps = models.getSubPlugins() ?: return
        for (item in sps){
            if (null == item) continue
            for (attributeInfo in item.attributeList){
                if (attributeInfo == null) continue
                val list = attributeInfo.keyAttriList
                if (null != list && list.size > 0){
                    // 缓存需要删除的item
                    val removeList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    for (keyAttributeInfo in list){
                        // The list must not hold null entries, because !! throws on one.
                        val keyTime =
                            oldEngineStart + keyAttributeInfo!!.relativeTime
                        if (keyTime > models.timelineEnd || keyTime < models.timelineStart) {
                            removeList.add(keyAttributeInfo)
                            continue
                        }
                        keyAttributeInfo.relativeTime = keyAttributeInfo.relativeTime -
                                (models.timelineStart - oldModelV2.timelineStart)
                    }
                    // Removal waits until the loop ends; by then the kept entries have already
                    // been rebased in place.
                    list.removeAll(removeList)
                }
            }
        }
    }


    /**
     * 特效分割关键帧
     */
    @Throws(CloneNotSupportedException::class)
    fun splitEffectKeyFrames(
        model: EffectDataModel,
        curPosInEffect: Int,
        engine: IEngine,
        clipIndex: Int,
        rate: Float
    ) {
        // Keeps the part of each effect keyframe list that lies before curPosInEffect, as the left
        // piece of a split. subPlugins and each attributeList must be non-null, because !! throws
        // otherwise. For opacity, mask and music-volume sub-plugins the engine is queried at the
        // split point with the arguments shown; other types get null and cannot reach the
        // interpolation branch. A null or empty keyframe list is left as it is.
        for (sub in model.subPlugins!!){
            for (per in sub.attributeList!!){
                if (per == null) continue
                val list = per.keyAttriList
                if (null != list && list.size > 0) {
                    // Holds a clone of the frame that sits exactly on the split point; if several
                    // do, the last one in list order wins.
                    var originInfo: KeyAttributeInfo? = null
                    val keyAttributeInfo =
                        if (model.getSubPluginType(sub) === EffectDataModel.SubPluginType.TYPE_EFFECT_OPACITY) {
                            EffectDao.getSubItemKeyAttribute(
                                engine.getStoryboard(),
                                20,
                                clipIndex,
                                15, per.name, curPosInEffect
                            )
                        } else if (model.getSubPluginType(sub) === EffectDataModel.SubPluginType.TYPE_EFFECT_MASK) {
                            EffectDao.getSubItemKeyAttribute(
                                engine.getStoryboard(),
                                20,
                                clipIndex,
                                4, per.name, curPosInEffect
                            )
                        } else if (model.getSubPluginType(sub) === EffectDataModel.SubPluginType.TYPE_MUSIC_VOLUME) {
                            EffectDao.getKeyAttribute(
                                engine.getStoryboard(),
                                model.groupId, clipIndex, per.name, curPosInEffect
                            )
                        } else {
                            null
                        }
                    // 分割点之后的关键帧
                    val otherList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    // 分割点之前的关键帧
                    val newList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    var currentKeyFrame = false
                    // Sorts clones into three groups: later than the point (otherList), exactly on
                    // it (remembered but not kept), and earlier (newList). otherList is only
                    // checked for emptiness and read for its first value; it is never stored on
                    // the model.
                    for (item in list){
                        if (item == null) continue
                        // The new lists hold fresh objects; the model's old entries are not
                        // modified, only replaced when per.keyAttriList is assigned.
                        val rest: KeyAttributeInfo = item.clone()

                        if (rest.relativeTime > curPosInEffect) {
                            otherList.add(rest)
                        } else if (rest.relativeTime == curPosInEffect) {
                            currentKeyFrame = true
                            originInfo = rest.clone()
                            // 去掉这个关键帧
                            continue
                        } else {
                            newList.add(rest)
                        }
                    }

                    // With a frame on the point and earlier frames present, a copy is appended one
                    // unit earlier (curPosInEffect - 1) with the same value, so the left piece
                    // still ends on that value. Example: point 2000 with frames at 1000, 2000 and
                    // 3000 leaves 1000 and 1999.
                    if (currentKeyFrame && otherList.isNotEmpty() && newList.isNotEmpty()) {
                        // 原始的关键帧在trim之后处于临界状态，时间需要再减掉1
                        if (null != originInfo) {
                            newList.add(
                                KeyAttributeInfo(
                                    originInfo.relativeTime - 1,
                                    originInfo.attrValue
                                )
                            )
                        }
                        per.keyAttriList = newList
                    } else if (currentKeyFrame && otherList.isNotEmpty()) {
                        // A frame on the point with nothing earlier leaves only the earlier
                        // frames, which here is an empty list.
                        per.keyAttriList = newList
                    } else if (currentKeyFrame && newList.isNotEmpty()) {
                        // 原始的关键帧在trim之后处于临界状态，时间需要再减掉1
                        if (null != originInfo) {
                            newList.add(
                                KeyAttributeInfo(
                                    originInfo.relativeTime - 1,
                                    originInfo.attrValue
                                )
                            )
                        }
                        per.keyAttriList = newList
                    } else if (currentKeyFrame) {
                        // When the frame on the point was the only one, the attribute ends up with
                        // an empty list.
                        per.keyAttriList = newList
                    } else if (otherList.isNotEmpty() && newList.isNotEmpty() && null != keyAttributeInfo) {
                        // 按比例插值出分割点的值
                        val firstInfo: KeyAttributeInfo = newList[newList.size - 1]
                        // Linear interpolation from the last earlier value in list order toward
                        // the first later value by rate: v1 10, v2 30 and rate 0.25 give 15.
                        val v1 = firstInfo.attrValue
                        val v2 = otherList.first().attrValue
                        val v3 = (v2 - v1) * rate + v1
                        // The inserted keyframe takes its time from the engine keyframe, minus 1,
                        // and its value from the interpolation above. It is appended at the end of
                        // the kept list. When the engine lookup is null, this branch is not taken at
                        // all.
                        val updateInfo = KeyAttributeInfo(keyAttributeInfo.relativeTime - 1, v3)
                        newList.add(updateInfo)
                        per.keyAttriList = newList
                    } else {
                        // With no frame on the point and no way to interpolate, only the earlier
                        // frames are kept and no boundary frame is added.
                        per.keyAttriList = newList
                    }
                }
            }
        }
    }

    /**
     * Builds the right piece of an effect cut at curPosInEffect: frames after the point are cloned
     * and rebased so the point becomes time 0, e.g. with point 2000 a frame at 3500 becomes 1500.
     * Frames before the point are dropped. The engine query per sub-plugin type is the same as in
     * splitEffectKeyFrames. subPlugins and attributeList must be non-null; a null or empty
     * keyframe list is skipped and left as is.
     */
    @Throws(CloneNotSupportedException::class)
    fun cutEffectKeyFrames(
        model: EffectDataModel,
        curPosInEffect: Int,
        engine: IEngine,
        clipIndex: Int,
        rate: Float
    ) {
        for (sub in model.subPlugins!!){
            for (per in sub.attributeList!!){
                if (per == null) continue
                val list = per.keyAttriList ?: continue
                if (list.isEmpty()) continue
                val keyAttributeInfo =
                    if (model.getSubPluginType(sub) === EffectDataModel.SubPluginType.TYPE_EFFECT_OPACITY) {
                        EffectDao.getSubItemKeyAttribute(
                            engine.getStoryboard(),
                            20,
                            clipIndex,
                            15, per.name, curPosInEffect
                        )
                    } else if (model.getSubPluginType(sub) === EffectDataModel.SubPluginType.TYPE_EFFECT_MASK) {
                        EffectDao.getSubItemKeyAttribute(
                            engine.getStoryboard(),
                            20,
                            clipIndex,
                            4, per.name, curPosInEffect
                        )
                    } else if (model.getSubPluginType(sub) === EffectDataModel.SubPluginType.TYPE_MUSIC_VOLUME) {
                        EffectDao.getKeyAttribute(
                            engine.getStoryboard(),
                            model.groupId, clipIndex, per.name, curPosInEffect
                        )
                    } else {
                        null
                    }
                val needAdd: MutableList<KeyAttributeInfo> =
                    java.util.ArrayList()
                val newList: MutableList<KeyAttributeInfo> =
                    java.util.ArrayList()
                var currentKeyFrame = false
                var tempInfo: KeyAttributeInfo? = null
                for (item in list){
                    if (item == null) continue
                    val rest: KeyAttributeInfo = item.clone()
                    if (rest.relativeTime > curPosInEffect) {
                        // Rebased from the original item's time; rest is a clone, so the model's
                        // entry keeps its old time.
                        rest.relativeTime = item.relativeTime - curPosInEffect
                        newList.add(rest)
                    } else if (rest.relativeTime == curPosInEffect) {
                        tempInfo = rest.clone()
                        // 裁剪操作去掉这个关键帧
                        currentKeyFrame = true
                    } else {
                        needAdd.add(rest)
                    }
                }

                // A frame on the point that has later frames after it becomes a new first frame at
                // time 1 with its value; whether earlier frames existed does not change the
                // result.
                if (currentKeyFrame && newList.isNotEmpty() && needAdd.isNotEmpty()) {
                    if (null != tempInfo) {
                        newList.add(0, KeyAttributeInfo(1, tempInfo.attrValue))
                    }
                    per.keyAttriList = newList
                } else if (currentKeyFrame && newList.isNotEmpty()) {
                    if (null != tempInfo) {
                        newList.add(0, KeyAttributeInfo(1, tempInfo.attrValue))
                    }
                    per.keyAttriList = newList
                } else if (currentKeyFrame && needAdd.isNotEmpty()) {
                    // A frame on the point with nothing later gives an empty result, because a cut
                    // never keeps earlier frames.
                    per.keyAttriList = newList
                } else if (currentKeyFrame) {
                    per.keyAttriList = newList
                } else if (newList.isNotEmpty() && needAdd.isNotEmpty() && null != keyAttributeInfo) {
                    // 按比例插值出剪切点的值
                    val v1N = newList.first().attrValue
                    val v2N = needAdd[needAdd.size - 1].attrValue
                    // Interpolates from the last earlier value toward the first later value by
                    // rate: earlier 10, later 30 and rate 0.25 give 15, inserted at time 1 ahead
                    // of the rebased frames. The engine lookup only decides whether this branch
                    // runs; its own time and value are not read.
                    val v1 = (v1N - v2N) * rate + v2N
                    newList.add(0, KeyAttributeInfo(1, v1))
                    per.keyAttriList = newList
                } else {
                    // Without a frame on the point or a usable interpolation, the rebased later
                    // frames are kept alone.
                    per.keyAttriList = newList
                }
            }
        }
    }
    
    /**
     * Same rule as trimKeyFramesToNewModel: frames whose absolute time, based on the old start,
     * falls outside the new model's timelineStart..timelineEnd inclusive are removed, and the rest
     * are shifted back by the distance the start moved. Example: old start 0, new start 500, new
     * end 2500: 400 is dropped, 900 becomes 400, and 2500 stays as 2000 because the end is
     * inclusive. A null entry throws at !!.
     */
    @JvmStatic
    fun trimKeyFramesByOffset(
        clipModelV2: ClipModelV2,
        oldModelV2: ClipModelV2,
        param: Int = 0
    ) {
        val models = clipModelV2
        val oldEngineStart = oldModelV2.timelineStart
        val sps = models.getSubPlugins() ?: return
        for (item in sps){
            if (null == item) continue
            for (attributeInfo in item.attributeList){
                if (attributeInfo == null) continue
                val list = attributeInfo.keyAttriList
                if (null != list && list.size > 0) {
                    val removeList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    for (keyAttributeInfo in list){
                        val keyTime =
                            oldEngineStart + keyAttributeInfo!!.relativeTime
                        if (keyTime > models.timelineEnd || keyTime < models.timelineStart) {
                            removeList.add(keyAttributeInfo)
                            continue
                        }
                        keyAttributeInfo.relativeTime -= models.timelineStart -
                                oldModelV2.timelineStart
                    }
                    list.removeAll(removeList)
                }
            }
        }
    }


    /**
     * Splits one clip's keyframes into the two halves of a cut. leftOffset is where the left half
     * ends and rightOffset where the right half begins, both measured from the original clip's
     * start: start 1000, left end 3000 and right start 3000 give 2000 for both. The left model
     * keeps frames before its offset and the right model gets frames after its offset rebased;
     * each half is edited on its own model, and both engine queries use the same clipIndex.
     * clipModelV2 is only read for its start.
     */
    @Throws(CloneNotSupportedException::class)
    fun splitClipKeyFrames(
        clipModelV2: ClipModelV2, leftModelV2: ClipModelV2,
        rightModelV2: ClipModelV2, engine: IEngine, clipIndex: Int
    ) {
        // 记录左半边进行参数调整
        val leftOffset = leftModelV2.timelineEnd -
                clipModelV2.timelineStart
        // 右半段进行参数调整
        val rightOffset = rightModelV2.timelineStart -
                clipModelV2.timelineStart
        adjustClipKeyFrames(
            leftModelV2,
            leftOffset,
            engine,
            clipIndex
        )
        // The right half ends up with frames after rightOffset rebased to start at 0, plus a
        // boundary frame at time 1 when one of the boundary cases applies.
        adjustClipKeyFramesAfterCut(
            rightModelV2,
            rightOffset,
            engine,
            clipIndex
        )
    }

    /**
     * Keeps the frames whose absolute time falls in the range and moves each kept frame back by
     * timeOffset; the others are removed after the loop. Example: curTime 2000, start 2500, end
     * 4000, timeOffset 500: a frame at 400 (2400) is dropped, one at 600 (2600) becomes 100, and
     * one at 2000 (4000) becomes 1500.
     */
    fun removeKeyFramesInRange(clipModelV2: ClipModelV2, timeOffset: Int = 0, curTime: Int, start: Int, end: Int) {
        val models = clipModelV2

        val sps = models.getSubPlugins() ?: return
        for (sub in sps){
            if (null == sub) continue
            for (attr in sub.attributeList){
                if (null == attr) continue
                val list = attr.keyAttriList
                if (null != list && list.size > 0) {
                    val removeList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    for (keyAttributeInfo in list){
                        // The absolute position is relativeTime plus curTime, kept when it lies in
                        // start..end inclusive.
                        val keyTime = keyAttributeInfo.relativeTime + curTime
                        if (keyTime > end || keyTime < start) {
                            removeList.add(keyAttributeInfo)
                            continue
                        }
                        // Only the relative time moves; the range test above used the unshifted
                        // time, so the shift does not change which frames are kept.
                        keyAttributeInfo.relativeTime -= timeOffset
                    }
                    list.removeAll(removeList)
                }
            }
        }
    }

    /**
     * Uses the same range test as removeKeyFramesInRange, but a kept frame's new time is its
     * absolute time minus timeOffset, not its relative time minus timeOffset. Example: curTime
     * 2000, timeOffset 2500, range 2500..4000: a frame at 600 (2600) becomes 100, and one at 300
     * (2300) is removed. With timeOffset equal to start, kept frames become relative to start.
     */
    fun shiftKeyFramesInRange(clipModelV2: ClipModelV2, timeOffset: Int = 0, curTime: Int, start: Int, end: Int) {
        val models = clipModelV2

        val sps = models.getSubPlugins() ?: return
        for (sub in sps){
            if (null == sub) continue
            for (attr in sub.attributeList){
                if (null == attr) continue
                val list = attr.keyAttriList
                if (null != list && list.size > 0) {
                    val removeList: ArrayList<KeyAttributeInfo> = ArrayList()
                    for (keyAttributeInfo in list){
                        val keyTime = keyAttributeInfo.relativeTime + curTime
                        if (keyTime > end || keyTime < start) {
                            removeList.add(keyAttributeInfo)
                            continue
                        }
                        keyAttributeInfo.relativeTime = keyTime - timeOffset
                    }
                    list.removeAll(removeList)
                }
            }
        }
    }

    /**
     * Trims a clip's keyframes to the part before curPosInClip, as the left half of a split. For
     * transform, opacity and mask sub-plugins the storyboard clip is queried with -10, 16 and 51,
     * volume uses getAudioKeyAttribute, and other types get null. Entries are cloned, so the
     * model's old entries stay unchanged, and subPlugins and attributeList must be non-null
     * because !! throws otherwise.
     */
    @Throws(CloneNotSupportedException::class)
    @JvmStatic
    fun adjustClipKeyFrames(
        model: ClipModelV2,
        curPosInClip: Int,
        engine: IEngine,
        clipIndex: Int,
        layerInfo: LayerInfo? = null
    ) {
        for (sub in model.subPlugins!!){
            for (per in sub.attributeList!!){
                if (per == null) continue
                val list = per.keyAttriList
                if (null != list && list.size > 0) {
                    var originInfo: KeyAttributeInfo? = null
                    val keyAttributeInfo =
                        if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_TRANSFORM) {
                            EffectDao.getClipKeyAttribute(
                                engine.getStoryboard()
                                    .getClip(clipIndex),
                                -10,
                                0,
                                per.name, curPosInClip
                            )
                        } else if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_OPACITY) {
                            EffectDao.getClipKeyAttribute(
                                engine.getStoryboard()
                                    .getClip(clipIndex),
                                16,
                                0,
                                per.name, curPosInClip
                            )
                        } else if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_MASK) {
                            EffectDao.getClipKeyAttribute(
                                engine.getStoryboard()
                                    .getClip(clipIndex),
                                51,
                                0,
                                per.name, curPosInClip
                            )
                        } else if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE) {
                            EffectDao.getAudioKeyAttribute(
                                engine.getStoryboard(),
                                clipIndex, per.name, curPosInClip
                            )
                        } else {
                            null
                        }
                    val otherList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    val newList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    var currentKeyFrame = false
                    for (item in list){
                        if(item == null){
                            continue
                        }
                        val rest: KeyAttributeInfo = item.clone()
                        if (rest.relativeTime > curPosInClip) {
                            otherList.add(rest)
                        } else if (rest.relativeTime == curPosInClip) {
                            currentKeyFrame = true
                            originInfo = rest.clone()
                            // 去掉这个关键帧
                            continue
                        } else {
                            newList.add(rest)
                        }
                    }
                    // A frame on the point with earlier frames present, whether or not later ones
                    // exist, is kept as a copy at curPosInClip - 1 appended after the earlier
                    // frames: point 2000 with frames 1000 and 2000 gives 1000 and 1999.
                    if (currentKeyFrame && otherList.isNotEmpty() && newList.isNotEmpty()) {
                        // 原始的关键帧在trim之后处于临界状态，时间需要再减掉1
                        if (null != originInfo) {
                            newList.add(
                                KeyAttributeInfo(
                                    originInfo.relativeTime - 1,
                                    originInfo.attrValue
                                )
                            )
                        }
                        per.keyAttriList = newList
                    } else if (currentKeyFrame && otherList.isNotEmpty()) {
                        // A frame on the point with only later frames around it leaves the left
                        // half empty.
                        per.keyAttriList = newList
                    } else if (currentKeyFrame && newList.isNotEmpty()) {
                        if (null != originInfo) {
                            newList.add(
                                KeyAttributeInfo(
                                    originInfo.relativeTime - 1,
                                    originInfo.attrValue
                                )
                            )
                        }
                        per.keyAttriList = newList
                    } else if (newList.isNotEmpty() && otherList.isNotEmpty() && null != keyAttributeInfo) {
                        // With no frame on the point but frames on both sides, the engine's
                        // keyframe at the point is inserted at the front of the list, not the end,
                        // at one less than the engine's time and with the engine's value rather
                        // than an interpolated one. When the engine returned null this branch is
                        // skipped.
                        newList.add(
                            0, KeyAttributeInfo(
                                keyAttributeInfo.relativeTime - 1,
                                keyAttributeInfo.attrValue
                            )
                        )
                        per.keyAttriList = newList
                    } else {
                        // In every other case only the earlier frames are kept; with none, the
                        // list becomes empty.
                        per.keyAttriList = newList
                    }
                }
            }
        }
    }

    /**
     * Right-half counterpart of adjustClipKeyFrames: frames after curPosInClip are cloned and
     * rebased so curPosInClip becomes 0, and earlier frames are dropped. Example: point 2000 with
     * frames at 1000, 2000 and 3000 gives a frame at 1 carrying the 2000 frame's value, then a
     * frame at 1000. The engine queries use the same arguments as adjustClipKeyFrames.
     */
    @Throws(CloneNotSupportedException::class)
    @JvmStatic
    fun adjustClipKeyFramesAfterCut(
        model: ClipModelV2,
        curPosInClip: Int,
        engine: IEngine,
        clipIndex: Int
    ) {
        for (sub in model.subPlugins!!){
            for (per in sub.attributeList!!){
                if (per == null) continue
                val list = per.keyAttriList
                if (null != list && list.size > 0) {
                    val keyAttributeInfo =
                        if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_TRANSFORM) {
                            EffectDao.getClipKeyAttribute(
                                engine.getStoryboard()
                                    .getClip(clipIndex),
                                -10,
                                0,
                                per.name, curPosInClip
                            )
                        } else if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_OPACITY) {
                            EffectDao.getClipKeyAttribute(
                                engine.getStoryboard()
                                    .getClip(clipIndex),
                                16,
                                0,
                                per.name, curPosInClip
                            )
                        } else if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_MASK) {
                            EffectDao.getClipKeyAttribute(
                                engine.getStoryboard()
                                    .getClip(clipIndex),
                                51,
                                0,
                                per.name, curPosInClip
                            )
                        } else if (model.getSubPluginType(sub) === ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE) {
                            EffectDao.getAudioKeyAttribute(
                                engine.getStoryboard(),
                                clipIndex, per.name, curPosInClip
                            )
                        } else {
                            null
                        }
                    val needAdd: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    val newList: MutableList<KeyAttributeInfo> =
                        java.util.ArrayList()
                    var currentKeyFrame = false
                    var tempInfo: KeyAttributeInfo? = null
                    for (item in list){
                        if (item == null) continue
                        val rest: KeyAttributeInfo = item.clone()
                        if (rest.relativeTime > curPosInClip) {
                            rest.relativeTime = item.relativeTime - curPosInClip
                            newList.add(rest)
                        } else if (rest.relativeTime == curPosInClip) {
                            tempInfo = rest.clone()
                            currentKeyFrame = true
                        } else {
                            needAdd.add(rest)
                        }
                    }
                    if (currentKeyFrame && newList.isNotEmpty() && needAdd.isNotEmpty()) {
                        if (null != tempInfo) {
                            newList.add(0, KeyAttributeInfo(1, tempInfo.attrValue))
                        }
                        per.keyAttriList = newList
                    } else if (currentKeyFrame && newList.isNotEmpty()) {
                        if (null != tempInfo) {
                            newList.add(0, KeyAttributeInfo(1, tempInfo.attrValue))
                        }
                        per.keyAttriList = newList
                    } else if (currentKeyFrame && needAdd.isNotEmpty()) {
                        // A frame on the point with no later frames leaves the right half empty.
                        per.keyAttriList = newList
                    } else if (currentKeyFrame) {
                        per.keyAttriList = newList
                    } else if (newList.isNotEmpty() && needAdd.isNotEmpty() && null != keyAttributeInfo) {
                        // With no frame on the point but frames on both sides, the engine's value
                        // at the point is inserted at time 1; unlike cutEffectKeyFrames it comes
                        // from the engine rather than from interpolation, and unlike
                        // adjustClipKeyFrames the engine's time is not used.
                        newList.add(0, KeyAttributeInfo(1, keyAttributeInfo.attrValue))
                        per.keyAttriList = newList
                    } else {
                        per.keyAttriList = newList
                    }
                }
            }
        }
    }

    /**
     * Removes keyframes that fall into the cross region between curModel and nextModel, then
     * re-syncs each affected clip from the engine. For curModel the usable length is
     * timelineLength minus crossInfo.duration, minus the previous clip's keyframeSet.duration when
     * curModel is not first: length 5000, duration 500 and previous 300 give 4200, so frames after
     * 4200 go. For nextModel, frames before crossInfo.duration go. Either model may be null and is
     * then skipped.
     */
    @JvmStatic
    fun trimCrossKeyFrames(
        curModel: ClipModelV2?,
        nextModel: ClipModelV2?,
        crossInfo: LayerInfo,
        engine: IEngine
    ) {
        if (null != curModel) {
            // 获得当前片段的index
            val curIndex = engine.getClipApi()
                .getClipIndexByFile(curModel.uniqueId)
            val maxLength = (curModel.timelineLength - crossInfo.duration)
            var newLength = maxLength
            // Only when curIndex is above 0 is the preceding clip consulted; if it or its
            // keyframeSet is null, nothing more is subtracted.
            if (curIndex > 0) {
                val lastModel = engine.getClipApi()
                    .getClipList()[curIndex - 1]
                if (null != lastModel && null != lastModel.keyframeSet) {
                    newLength -= lastModel.keyframeSet.duration
                }
            }

            // 去掉当前片段超出剩余时长的关键帧
            if (curModel.hasKeyAttributes()) {
                val subPlugins = curModel.getSubPlugins()
                if (null != subPlugins) {
                    var needRefresh = false
                    for (item in subPlugins){
                        if (null == item) continue
                        for (attributeInfo in item.attributeList ?: continue){
                            if (attributeInfo == null) continue
                            val list = attributeInfo.keyAttriList
                            if (null != list) {
                                val removeList: ArrayList<KeyAttributeInfo> =
                                    ArrayList()
                                for (keyAttributeInfo in list){
                                    if (keyAttributeInfo == null) continue
                                    if (keyAttributeInfo.relativeTime > newLength) {
                                        removeList.add(keyAttributeInfo)
                                    }
                                }
                                val i = removeList.size
                                list.removeAll(removeList)
                                // A refresh is requested only when something was removed and
                                // frames remain in that list; a list emptied by the trim does not
                                // trigger one on its own.
                                if (list.size > 0 && i > 0) {
                                    needRefresh = true
                                }
                            }
                        }
                    }
                    // The index is looked up again here; the refresh runs at newLength - 1, one
                    // unit inside the kept range, e.g. 4199.
                    val i = engine.getClipApi().getClipIndexByFile(curModel.uniqueId)
                    if (needRefresh) {
                        refreshClipKeyFrames(curModel, engine, i, newLength - 1)
                    }
                }
            }
        }
        if (null != nextModel) {
            val keyFrameCutDura = crossInfo.duration
            if (nextModel.hasKeyAttributes()) {
                val subPlugins = nextModel.getSubPlugins()
                if (null != subPlugins) {
                    var needRefresh = false
                    for (sp in subPlugins){
                        if (null == sp) continue
                        for (attr in sp.attributeList ?: continue){
                            if (null == attr) continue
                            val list = attr.keyAttriList
                            if (null == list) {
                                continue
                            }
                            val removeList: ArrayList<KeyAttributeInfo> =
                                ArrayList()
                            for (keyAttributeInfo in list){
                                if(keyAttributeInfo == null){
                                    continue
                                }
                                // Strictly earlier than the cross duration: with duration 500 a
                                // frame at 499 goes and one at 500 stays. Remaining times are not
                                // shifted.
                                if (keyAttributeInfo.relativeTime < keyFrameCutDura) {
                                    removeList.add(keyAttributeInfo)
                                }
                            }
                            val i = removeList.size
                            list.removeAll(removeList)
                            if (list.size > 0 && i > 0) {
                                needRefresh = true
                            }
                        }
                    }
                    val i = engine.getClipApi().getClipIndexByFile(nextModel.uniqueId)
                    if (needRefresh) {
                        // The refresh runs at keyFrameCutDura + 1, one unit after the removed
                        // region, e.g. 501.
                        refreshClipKeyFrames(nextModel, engine, i, keyFrameCutDura + 1)
                    }
                }
            }
        }
    }

    /**
     * Workspace variant that trims only the current clip: frames later than timelineLength -
     * crossInfo.midPoint are removed, so length 6000 and midPoint 1000 remove everything after
     * 5000, and the clip is then refreshed through refreshClipKeyFramesByWorkSpace at 4999. Unlike
     * trimCrossKeyFrames, any removal triggers the refresh, even one that empties a list.
     */
    fun trimKeyFramesAfterCross(
        currentModel: ClipModelV2, nextModel: ClipModelV2?,
        crossInfo: LayerInfo, iqeWorkSpace: IQEWorkSpace
    ) {
        if (currentModel.hasKeyAttributes()) {
            val subPlugins = currentModel.getSubPlugins()
            if (null != subPlugins) {
                var needRefresh = false
                for (item in subPlugins){
                    if (null == item) continue
                    for (attributeInfo in item.attributeList ?: continue){
                        if (attributeInfo == null) continue
                        val list = attributeInfo.keyAttriList
                        if (null != list) {
                            val removeList: ArrayList<KeyAttributeInfo> =
                                ArrayList()
                            for (keyAttributeInfo in list){
                                if (keyAttributeInfo == null) continue
                                val keyTime =
                                    (currentModel.timelineLength -
                                            crossInfo.midPoint)
                                if (keyAttributeInfo.relativeTime > keyTime) {
                                    removeList.add(keyAttributeInfo)
                                    needRefresh = true
                                }
                            }
                            list.removeAll(removeList)
                        }
                    }
                }
                val i = iqeWorkSpace.getClipApi().getClipIndexByFile(currentModel.uniqueId)
                if (needRefresh) {
                    refreshClipKeyFramesByWorkSpace(
                        currentModel, iqeWorkSpace, i, currentModel.timelineLength
                                - crossInfo.midPoint - 1
                    )
                }
            }
        }
    }

    /**
     * Deletes the keyframes at exactly time from the recognised sub-plugins of a clip. In the four
     * imageeffect sub-plugins only the five transform uniforms lose their frame, and other
     * attributes keep theirs; in the filter sub-plugin, the four mask sub-plugins and the music
     * sub-plugin every attribute loses it. Sub-plugins with other paths, collage and mixmodel
     * among them, are not touched.
     */
    fun removeKeyFramesAtTime(clipModelV2: ClipModelV2?, time: Int, type: KeyFrameAttrType){
        if (null == clipModelV2) {
            return
        }
        val subPluginInfoList = clipModelV2.subPlugins
        if (subPluginInfoList != null && subPluginInfoList.size > 0) {
            for (subPluginInfo in subPluginInfoList){
                if (subPluginInfo == null) continue
                for (attributeItem in subPluginInfo.getAttributeList()){
                    if (attributeItem == null) continue
                    if (subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt"
                        || subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt"
                        || subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt"
                        || subPluginInfo.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt"
                    ) {
                        if (attributeItem.name == ShaderUniforms.UNIFORM_SCALE_X) {
                            removeKeyFramesAt(
                                attributeItem.keyAttriList, time
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SCALE_Y) {
                            removeKeyFramesAt(
                                attributeItem.keyAttriList, time
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SHIFT_X) {
                            removeKeyFramesAt(
                                attributeItem.keyAttriList, time
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_SHIFT_Y) {
                            removeKeyFramesAt(
                                attributeItem.keyAttriList, time
                            )
                        } else if (attributeItem.name == ShaderUniforms.UNIFORM_ANGLE_Z) {
                            removeKeyFramesAt(
                                attributeItem.keyAttriList, time
                            )
                        }
                    } else if (subPluginInfo.subPluginPath == "assets_android://jallarix/filter/0x4B00000000080019.xyt") {
                        removeKeyFramesAt(attributeItem.keyAttriList, time)
                    } else if ((subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040001.xyt"
                                || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040002.xyt"
                                || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040003.xyt"
                                || subPluginInfo.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040004.xyt")
                    ) {
                        removeKeyFramesAt(attributeItem.keyAttriList, time)
                    } else if ("EFFECT_MUSIC_TEMPLATE" == subPluginInfo.subPluginPath) {
                        removeKeyFramesAt(attributeItem.keyAttriList, time)
                    }
                }
            }
        }
    }

    /**
     * List-based counterpart of removeKeyFramesAtTime that also covers the two collage and
     * mixmodel paths, where every attribute loses its frame at time. It needs only a list of
     * sub-plugins rather than a whole model. A null or empty list and null entries are skipped.
     */
    fun removeKeyFramesAtTimeInList(
        list: List<SubPluginInfo?>?,
        time: Int
    ) {
        if (null != list && list.isNotEmpty()) {
            for (sp in list){
                if (null == sp) continue
                for (attr in sp.getAttributeList()){
                    if (null == attr) continue
                    if (sp.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt"
                        || sp.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt"
                        || sp.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt"
                        || sp.subPluginPath == "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt"
                    ) {
                        if (attr.name == ShaderUniforms.UNIFORM_SCALE_X) {
                            removeKeyFramesAt(attr.keyAttriList, time)
                        } else if (attr.name == ShaderUniforms.UNIFORM_SCALE_Y) {
                            removeKeyFramesAt(attr.keyAttriList, time)
                        } else if (attr.name == ShaderUniforms.UNIFORM_SHIFT_X) {
                            removeKeyFramesAt(attr.keyAttriList, time)
                        } else if (attr.name == ShaderUniforms.UNIFORM_SHIFT_Y) {
                            removeKeyFramesAt(attr.keyAttriList, time)
                        } else if (attr.name == ShaderUniforms.UNIFORM_ANGLE_Z) {
                            removeKeyFramesAt(attr.keyAttriList, time)
                        }
                    } else if (sp.subPluginPath == "assets_android://jallarix/filter/0x4B00000000080019.xyt") {
                        removeKeyFramesAt(attr.keyAttriList, time)
                    } else if ((sp.subPluginPath == "assets_android://jallarix/collage/0x4B000000000F000B.xyt"
                                || sp.subPluginPath == "assets_android://jallarix/mixmodel/0x4B000000000F000B.xyt")
                    ) {
                        removeKeyFramesAt(attr.keyAttriList, time)
                    } else if ("EFFECT_MUSIC_TEMPLATE" == sp.subPluginPath) {
                        removeKeyFramesAt(attr.keyAttriList, time)
                    } else if (sp.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040001.xyt"
                        || sp.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040002.xyt"
                        || sp.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040003.xyt"
                        || sp.subPluginPath == "assets_android://jallarix/mask/0x4B00000000040004.xyt"
                    ) {
                        removeKeyFramesAt(attr.keyAttriList, time)
                    }
                }
            }
        }
    }

    /**
     * Removes every entry whose relativeTime equals time, duplicates included, and leaves the
     * order of the rest unchanged. Matches are collected first and removed with removeAll after
     * the loop, so the list is not changed while the for loop iterates it. A null list is ignored.
     */
    fun removeKeyFramesAt(list: MutableList<KeyAttributeInfo>?, time: Int) {
        if (null == list) {
            return
        }
        val removeList: MutableList<KeyAttributeInfo> = java.util.ArrayList()
        for (info in list){
            if (info == null) continue
            if (info.relativeTime != time) {
                continue
            }
            removeList.add(info)
        }
        list.removeAll(removeList)
    }
}
