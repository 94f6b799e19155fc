/*
 * Rebuilds per-layer effect bookkeeping after clips are deleted or replaced. Each effect's
 * destination start is mapped to a clip by getEffectByClipId, and a new ClipInfo records the clip
 * index in kind (Integer.MIN_VALUE for theme start, Integer.MAX_VALUE for theme end), the offset
 * inside the clip in volume, groupId in speed and the unique id in path. The three shiftEffects
 * builders differ in how kind is settled and which effects count as deleted; survivors go into
 * layerMap under the layer's IndexHolder, the rest into entriesToDelete. The
 * shiftEffectsInWorkspace wrappers run one builder per layer from indexClipsByType and report
 * whether any effect must go.
 */
package app.effect.shift;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.work.IEngine;

import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect5.EffectTimelineUtils;
import app.model.editor.ClipInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jallarix.engine.base.QRange;

/**
 * 转场特效（transition FX）的时间顺移平移 工具类
 */
public class EffectShiftUtils {

    /**
     * 删除素材时，为该层的滤镜构造新的 ClipInfo
     *
     * @param engine          isQeWorkSpace 为 false 时使用的引擎
     * @param qeWorkSpace     isQeWorkSpace 为 true 时使用的 workspace
     * @param entries         该层的滤镜及其 trimStart
     * @param layerIndex      记录该层的 groupId
     * @param prevClip        前置素材
     * @param nextClip        后置素材
     * @param layerMap        保留下来的滤镜按层存放
     * @param entriesToDelete 落在被删除素材上的滤镜
     * @param index           被删除素材的下标
     * @param isQeWorkSpace   是否使用 qeWorkSpace
     * @return 是否有滤镜落在被删除素材上
     */
    public static boolean shiftEffectsOnTrack(
            IEngine engine, IQEWorkSpace qeWorkSpace,
            LinkedHashMap<EffectDataModel, Integer> entries,
            IndexHolder layerIndex,
            ClipModelV2 prevClip, ClipModelV2 nextClip,
            HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> layerMap,
            LinkedHashMap<EffectDataModel, ClipInfo> entriesToDelete,
            int index, boolean isQeWorkSpace) {

        // Each early false leaves layerMap and entriesToDelete untouched, and the workspace
        // wrappers read false as no deletion for this layer.
        if (!isQeWorkSpace && engine == null) return false;
        if (isQeWorkSpace && qeWorkSpace == null) return false;
        if (entries == null) return false;

        LinkedHashMap<EffectDataModel, ClipInfo> itemToForward = new LinkedHashMap<>();

        boolean deleteEntries = false;
        // Entries are visited in the layer map's insertion order, which is also the order they
        // enter entriesToDelete and itemToForward.
        for (HashMap.Entry<EffectDataModel, Integer> entry : entries.entrySet()) {
            EffectDataModel clm = entry.getKey();
            int trimStart = entry.getValue();

            // One bad entry abandons the whole layer: layerMap gets nothing, though entries
            // already placed in entriesToDelete stay there.
            if (clm == null || clm.getDestVeRange() == null) return false;

            VeRange veRangeInTimeline = clm.getDestVeRange();
            //映射引擎布局
            ClipPosition clipPosition = isQeWorkSpace ?
                    qeWorkSpace.getClipApi().getEffectByClipId(veRangeInTimeline.getPosition()) :
                    engine.getClipApi().getEffectByClipId(veRangeInTimeline.getPosition());
            // An effect whose start maps to no clip abandons the layer the same way.
            if (clipPosition == null || ClipModelV2.ClipType.UNKNOWN == clipPosition.clipType) return false;

            // Overwritten on every entry, so the holder ends with the groupId of the last effect
            // visited.
            layerIndex.value = clm.groupId;
            ClipInfo newClipInfo = new ClipInfo();
            // speed doubles as the groupId that the shifters later pass to applyItemWithIndex and
            // applyItemAtIndex.
            newClipInfo.speed = clm.groupId;
            newClipInfo.path = clm.getUniqueId();

            // Only this builder keeps the stored trimStart; the other two builders ignore the map
            // values.
            newClipInfo.trimStart = trimStart;
            //构造新的 ClipInfo 信息
            if (ClipModelV2.ClipType.THEME_START == clipPosition.clipType) {
                // Forcing sourceIndex to 0 means theme effects land in entriesToDelete only when
                // the deleted index is 0.
                clipPosition.sourceIndex = 0;
                // Integer.MIN_VALUE marks theme start; volume keeps the absolute getPosition() with
                // no clip offset.
                newClipInfo.kind = Integer.MIN_VALUE;
                newClipInfo.volume = veRangeInTimeline.getPosition();
            } else if (ClipModelV2.ClipType.THEME_END == clipPosition.clipType) {
                clipPosition.sourceIndex = 0;
                // Integer.MAX_VALUE marks theme end. nextClip must be non-null here, or
                // nextClip.getAdjustedLength() throws.
                newClipInfo.kind = Integer.MAX_VALUE;
                // workspace:1000  end:800  range.t:900   结果: 800 -( 1000-900 ) = 700
                newClipInfo.volume = nextClip.getAdjustedLength() -
                        ((isQeWorkSpace ? qeWorkSpace.getStoryboardApi().getStoryboardDuration() : engine.getStoryboard().getDuration()) - veRangeInTimeline.getPosition());
            } else if (ClipModelV2.ClipType.NORMAL == clipPosition.clipType) {
                //引擎映射的下标在删除的右侧，下标减一
                newClipInfo.kind = clipPosition.sourceIndex <= index ?
                        (clipPosition.sourceIndex < index ? clipPosition.sourceIndex : 0) : clipPosition.sourceIndex - 1;
                // The engine path shifts the storyboard index by one when prevClip exists; the
                // workspace path uses sourceIndex as is. With getPosition() 5000 and an offset of
                // 3000, volume is 2000.
                int range = isQeWorkSpace ?
                        StoryboardClips.getClipTime(qeWorkSpace.getStoryboard(), clipPosition.sourceIndex) :
                        StoryboardClips.getClipTime(engine.getStoryboard(), clipPosition.sourceIndex + (prevClip == null ? 0 : 1));
                newClipInfo.volume = veRangeInTimeline.getPosition() - range;
            }

            // The decision uses the raw sourceIndex, not kind. With index 2: sourceIndex 1 keeps
            // kind 1, sourceIndex 3 becomes kind 2, and sourceIndex 2 gets kind 0 but goes to
            // entriesToDelete.
            if (index == clipPosition.sourceIndex) {
                entriesToDelete.put(clm, newClipInfo);
                deleteEntries = true;
            } else {
                itemToForward.put(clm, newClipInfo);
            }
        }
        //按起始时间排序后放入该层
        layerMap.put(layerIndex, EffectTimelineUtils.sortEntriesByStart(itemToForward));
        // True when at least one effect sat on the deleted clip.
        return deleteEntries;
    }

    /**
     * kind keeps the source index unless it equals indexRightOfSlotRanges. Then a non-looped clip
     * whose volume exceeds indexFromBegin yields -1, which callers treat as delete.
     */
    public static void resolveIndexAtTrackBound(ClipPosition clipPosition, ClipInfo clipInfo, List<ClipModelV2> clips,
                                                int indexFromBegin, int indexRightOfSlotRanges) {
        clipInfo.kind = clipPosition.sourceIndex;
        if (clipPosition.sourceIndex == indexRightOfSlotRanges) {
            // sourceIndex must be a valid index into clips; resolveIndexForSlot checks the bounds
            // and null slot before calling in.
            ClipModelV2 clipModel = clips.get(clipPosition.sourceIndex);
            if (clipModel.isLooped()) {
                return;
            }
            // The test is strict: with indexFromBegin 1000, volume 1200 gives -1 while volume 1000
            // keeps the index.
            if (clipInfo.volume > indexFromBegin) {
                clipInfo.kind = -1;
            }
        }
    }

    /**
     * Same check as resolveIndexAtTrackBound but for every sourceIndex that reaches it, not only
     * indexRightOfSlotRanges: a looped clip keeps its index, otherwise volume above indexFromBegin
     * yields -1.
     */
    public static void resolveIndexWithinTrack(ClipPosition clipPosition, ClipInfo clipInfo, List<ClipModelV2> clips,
                                               int indexFromBegin) {
        clipInfo.kind = clipPosition.sourceIndex;
        ClipModelV2 clipModel = clips.get(clipPosition.sourceIndex);
        if (clipModel.isLooped()) {
            return;
        }
        if (clipInfo.volume > indexFromBegin) {
            clipInfo.kind = -1;
        }
    }

    /**
     * 按素材下标为该层的滤镜构造新的 ClipInfo，kind 为 -1 的滤镜放入 entriesToDelete
     *
     * @param layerIndex 记录该层的 groupId
     * @param entries    当前 workSpace 该分层的 entries
     */
    public static boolean shiftEffectsByIndex(
            IEngine engine, IQEWorkSpace qeWorkSpace,
            LinkedHashMap<EffectDataModel, Integer> entries,
            IndexHolder layerIndex,
            ClipModelV2 prevClip, ClipModelV2 nextClip,
            HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> layerMap,
            LinkedHashMap<EffectDataModel, ClipInfo> entriesToDelete,
            List<ClipModelV2> clipsInLayer,
            int indexFromBegin,
            boolean deleteOperate, int indexRightOfSlotRanges,
            boolean isQeWorkSpace) {
        // The workspace chosen by isQeWorkSpace and the entries map must be non-null on entry,
        // since nothing here tests them before use.
        LinkedHashMap<EffectDataModel, ClipInfo> itemToForward = new LinkedHashMap<>();
        boolean deleteEntries = false;
        for (HashMap.Entry<EffectDataModel, Integer> entry : entries.entrySet()) {
            EffectDataModel clm = entry.getKey();
            // As in shiftEffectsOnTrack, a bad entry abandons the whole layer and returns false.
            if (clm == null || clm.getDestVeRange() == null) {
                return false;
            }
            VeRange veRangeInTimeline = clm.getDestVeRange();
            //映射引擎布局
            ClipPosition clipPosition = isQeWorkSpace ?
                    qeWorkSpace.getClipApi().getEffectByClipId(veRangeInTimeline.getPosition()) :
                    engine.getClipApi().getEffectByClipId(veRangeInTimeline.getPosition());
            if (clipPosition == null || ClipModelV2.ClipType.UNKNOWN == clipPosition.clipType) {
                return false;
            }

            layerIndex.value = clm.groupId;
            ClipInfo newClipInfo = new ClipInfo();
            newClipInfo.speed = clm.groupId;
            newClipInfo.path = clm.getUniqueId();

            //设置新的 ClipInfo 信息
            if (ClipModelV2.ClipType.THEME_START == clipPosition.clipType) {
                // Theme effects keep their MIN_VALUE or MAX_VALUE kind, so this builder never puts
                // them in entriesToDelete.
                clipPosition.sourceIndex = 0;
                newClipInfo.kind = Integer.MIN_VALUE;
                newClipInfo.volume = veRangeInTimeline.getPosition();
            } else if (ClipModelV2.ClipType.THEME_END == clipPosition.clipType) {
                clipPosition.sourceIndex = 0;
                newClipInfo.kind = Integer.MAX_VALUE;
                // workspace:1000  end:800  range.t:900   结果: 800 -( 1000-900 ) = 700
                newClipInfo.volume = nextClip.getAdjustedLength() -
                        ((isQeWorkSpace ? qeWorkSpace.getStoryboardApi().getStoryboardDuration() : engine.getStoryboard().getDuration()) - veRangeInTimeline.getPosition());
            } else if (ClipModelV2.ClipType.NORMAL == clipPosition.clipType) {
                // volume has to be set before resolveIndexForSlot runs, because the resolvers
                // compare it with indexFromBegin.
                int range = isQeWorkSpace ?
                        StoryboardClips.getClipTime(qeWorkSpace.getStoryboard(), clipPosition.sourceIndex) :
                        StoryboardClips.getClipTime(engine.getStoryboard(), clipPosition.sourceIndex + (prevClip == null ? 0 : 1));
                newClipInfo.volume = veRangeInTimeline.getPosition() - range;
                //根据下标更新对应的 kind
                resolveIndexForSlot(clipPosition, newClipInfo, clipsInLayer,
                        indexFromBegin, deleteOperate, indexRightOfSlotRanges);
            }

            // Here deletion is decided solely by the -1 that resolveIndexForSlot may assign.
            if (-1 == newClipInfo.kind) {
                entriesToDelete.put(clm, newClipInfo);
                deleteEntries = true;
            } else {
                itemToForward.put(clm, newClipInfo);
            }
        }
        layerMap.put(layerIndex, EffectTimelineUtils.sortEntriesByStart(itemToForward));
        return deleteEntries;
    }

    /**
     * 按素材列表为该层的滤镜构造新的 ClipInfo，kind 为 -1 的滤镜放入 entriesToDelete
     *
     * @param engine           isQeWorkSpace 为 false 时使用的引擎
     * @param entries          该层的滤镜
     * @param layerIndex       记录该层的 groupId
     * @param entriesToDelete  需删除的滤镜
     * @param slotRangesInView 新的素材列表
     * @param clipInLayer      原素材列表
     * @param indexFromBegin   起始素材下标
     * @param layerMap         保留下来的滤镜按层存放
     */
    public static boolean shiftEffectsByClipList(
            IEngine engine, IQEWorkSpace qeWorkSpace,
            LinkedHashMap<EffectDataModel, Integer> entries,
            IndexHolder layerIndex,
            ClipModelV2 prevClip, ClipModelV2 nextClip,
            HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> layerMap,
            LinkedHashMap<EffectDataModel, ClipInfo> entriesToDelete,
            List<ClipModelV2> slotRangesInView,
            List<ClipModelV2> clipInLayer,
            int indexFromBegin,
            boolean isQeWorkSpace) {

        // Survivors are kept in visiting order; unlike the other two builders, this map is stored
        // without sorting by start.
        LinkedHashMap<EffectDataModel, ClipInfo> allEntriesRemains = new LinkedHashMap<>();
        boolean deleteEntries = false;
        for (HashMap.Entry<EffectDataModel, Integer> entry : entries.entrySet()) {
            EffectDataModel clm = entry.getKey();
            if (clm == null || clm.getDestVeRange() == null) {
                return false;
            }
            VeRange veRangeInTimeline = clm.getDestVeRange();
            //映射引擎布局
            ClipPosition clipPosition = isQeWorkSpace ?
                    qeWorkSpace.getClipApi().getEffectByClipId(veRangeInTimeline.getPosition()) :
                    engine.getClipApi().getEffectByClipId(veRangeInTimeline.getPosition());
            if (clipPosition == null || ClipModelV2.ClipType.UNKNOWN == clipPosition.clipType) {
                return false;
            }

            layerIndex.value = clm.groupId;
            ClipInfo newClipInfo = new ClipInfo();
            newClipInfo.speed = clm.groupId;
            newClipInfo.path = clm.getUniqueId();

            //设置新的 ClipInfo 信息
            if (ClipModelV2.ClipType.THEME_START == clipPosition.clipType) {
                // Theme effects are placed as in shiftEffectsByIndex and never receive -1.
                clipPosition.sourceIndex = 0;
                newClipInfo.kind = Integer.MIN_VALUE;
                newClipInfo.volume = veRangeInTimeline.getPosition();
            } else if (ClipModelV2.ClipType.THEME_END == clipPosition.clipType) {
                clipPosition.sourceIndex = 0;
                newClipInfo.kind = Integer.MAX_VALUE;
                // workspace:1000  end:800  range.t:900   结果: 800 -( 1000-900 ) = 700
                newClipInfo.volume = nextClip.getAdjustedLength() -
                        ((isQeWorkSpace ? qeWorkSpace.getStoryboardApi().getStoryboardDuration() : engine.getStoryboard().getDuration()) - veRangeInTimeline.getPosition());
            } else if (ClipModelV2.ClipType.NORMAL == clipPosition.clipType) {
                // With all three flags false, computeEffectStart uses its last branch: volume is
                // getPosition() minus the clip offset plus trim start of the clip under
                // getPosition().
                computeEffectStart(engine, qeWorkSpace, veRangeInTimeline, clipPosition, newClipInfo,
                        prevClip, indexFromBegin, isQeWorkSpace, false, false, false);
                //找出滤镜新的下标
                resolveIndexForClip(clipPosition, newClipInfo, slotRangesInView, clipInLayer, indexFromBegin, false, 0, 0);
            }

            // A -1 comes only from resolveIndexInClipRange, which resolveIndexForClip reaches for
            // effects on clip indexFromBegin; effects after it shift by theClips.size() - 1 and
            // earlier ones keep their index.
            if (-1 == newClipInfo.kind) {
                entriesToDelete.put(clm, newClipInfo);
                deleteEntries = true;
            } else {
                allEntriesRemains.put(clm, newClipInfo);
            }
        }
        layerMap.put(layerIndex, allEntriesRemains);
        return deleteEntries;
    }

    /**
     * 计算滤镜相对所在素材的新起始时间，结果写入 info.volume
     *
     * @param engine                 isQeWorkSpace 为 false 时使用的引擎
     * @param clipTimeBegin          滤镜在时间线上的范围
     * @param clipOfindexBeside      滤镜所在的素材位置
     * @param info           滤镜的临时结构
     * @param isQeWorkSpace          是否使用 qeWorkSpace
     * @param isEffectsInFront       是否叠加素材的 trimStart
     * @param isEffectLongerThanClip 是否按曲线变速换算时间
     * @param replaceClip            减去素材偏移后是否叠加素材的 trimStart
     */
    public static void computeEffectStart(IEngine engine, IQEWorkSpace qeWorkSpace,
                                          VeRange clipTimeBegin, ClipPosition clipOfindexBeside, ClipInfo info,
                                          ClipModelV2 prevClip,
                                          int clipIndex, boolean isQeWorkSpace,
                                          boolean isEffectsInFront, boolean isEffectLongerThanClip, boolean replaceClip) {
        // Muted effects keep whatever volume they already have.
        if (info.muted) return;

        // The clip is looked up at the effect's start, independently of clipOfindexBeside; the
        // last branch adds this clip's own trim start.
        ClipModelV2 clip = isQeWorkSpace ? qeWorkSpace.getClipApi().findClip(clipTimeBegin.getPosition()) :
                engine.getClipApi().findClip(clipTimeBegin.getPosition());
        // No clip under getPosition(). Only the isEffectsInFront mode writes volume (the absolute
        // getPosition()); otherwise volume is left unchanged.
        if (clip == null) {
            if (isEffectsInFront) {
                info.volume = clipTimeBegin.getPosition();
            }
            return;
        }

        // Start of the clip at sourceIndex, one slot later on the engine path when prevClip
        // exists, matching the builders' offset rule.
        int range = isQeWorkSpace ?
                StoryboardClips.getClipTime(qeWorkSpace.getStoryboard(), clipOfindexBeside.sourceIndex) :
                StoryboardClips.getClipTime(engine.getStoryboard(), clipOfindexBeside.sourceIndex + (prevClip == null ? 0 : 1));

        // The isEffectsInFront and replaceClip branches read the storyboard through engine even
        // when isQeWorkSpace is true, so engine must be non-null for them; shiftEffectsByClipList
        // passes all flags false with a null engine and never reaches them.
        if (isEffectsInFront) {
            int clipTrimFX = ClipUtilsKt.getTrimStart(StoryboardClips.getClip(engine.getStoryboard(), clipOfindexBeside.sourceIndex));
            if (isEffectLongerThanClip) {
                // Element 1 of the returned range plus the clip's trim start becomes volume; the
                // clip offset is not subtracted on this path.
                QRange render = StoryboardClips.getCurveRange2(engine.getStoryboard(), clipOfindexBeside.sourceIndex, new QRange(0, clipTimeBegin.getPosition()), false);
                //素材的原始裁剪索引 + 速率转换后的位移
                info.volume = render.get(1) + clipTrimFX;
            } else {
                // No clip offset is removed here either: start 1200 with trim 300 gives volume
                // 1500.
                info.volume = clipTimeBegin.getPosition() + clipTrimFX;
            }
        } else if (replaceClip) {
            //素材的原始裁剪索引 + 素材在 Engine 的相对偏移
            int clipTrimFX = ClipUtilsKt.getTrimStart(StoryboardClips.getClip(engine.getStoryboard(), clipOfindexBeside.sourceIndex));
            // Index 0 subtracts one unit less. With getPosition() 1200, offset 1000 and trim 300:
            // index 0 gives 501, any other index 500.
            info.volume = clipTimeBegin.getPosition() - (clipOfindexBeside.sourceIndex == 0 ? range - 1 : range) + clipTrimFX;
        } else {
            // Same offset rule as above, but trim start of the clip under getPosition() is added
            // instead of the trim start.
            info.volume = clipTimeBegin.getPosition() - (clipOfindexBeside.sourceIndex == 0 ? range - 1 : range) + clip.getTrimStart();
        }
    }

    /**
     * Settles kind for a normal effect relative to indexRightOfSlotRanges, choosing between the
     * two resolvers by deleteOperate.
     */
    public static void resolveIndexForSlot(ClipPosition clipPosition, ClipInfo clipInfo, List<ClipModelV2> clips,
                                           int indexFromBegin, boolean deleteOperate, int indexRightOfSlotRanges) {
        //下标无效或在 indexRightOfSlotRanges 之前时保持原下标
        if (clipPosition == null
                || clipInfo == null
                || clipPosition.sourceIndex < indexRightOfSlotRanges
                || clips.size() - 1 < clipPosition.sourceIndex
                || null == clips.get(clipPosition.sourceIndex)
        ) {
            // Also taken for a sourceIndex past the end of clips or a null slot, so the resolvers
            // below always get a valid clip.
            clipInfo.kind = clipPosition.sourceIndex;
            return;
        }
        // With indexRightOfSlotRanges 3 and a non-looped clip: sourceIndex 2 keeps 2; sourceIndex
        // 3 is tested either way; sourceIndex 4 keeps 4 unless deleteOperate is true, when volume
        // above indexFromBegin makes it -1.
        if (deleteOperate) {
            resolveIndexWithinTrack(clipPosition, clipInfo, clips, indexFromBegin);
        } else {
            resolveIndexAtTrackBound(clipPosition, clipInfo, clips, indexFromBegin, indexRightOfSlotRanges);
        }
    }

    /**
     * 按素材下标重新计算 workspace 中所有滤镜的位置
     *
     * @param qeWorkSpace            当前 workspace
     * @param slotRangesInView       素材列表
     * @param deleteOperate          是否为删除操作
     * @param indexFromBegin         起始时间阈值
     * @param indexRightOfSlotRanges 需检查的最小素材下标
     * @return 是否有需删除的滤镜
     */
    public static boolean shiftEffectsInWorkspaceByIndex(
            IQEWorkSpace qeWorkSpace,
            List<ClipModelV2> slotRangesInView,
            boolean deleteOperate,
            int indexFromBegin,
            int indexRightOfSlotRanges) {
        if (qeWorkSpace == null) return false;

        // The theme API's first and current clips serve as prevClip and nextClip for every layer.
        ClipModelV2 prevClip = qeWorkSpace.getStoryboardApi().getThemeAPI().getFirstClip();
        ClipModelV2 nextClip = qeWorkSpace.getStoryboardApi().getThemeAPI().getCurrentClip();

        // Both collections are local and dropped on return, so only the boolean leaves this
        // method.
        LinkedHashMap<EffectDataModel, ClipInfo> entriesToDelete = new LinkedHashMap<>();
        HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> layerMap = new HashMap<>();
        Map<Integer, LinkedHashMap<EffectDataModel, Integer>> entriesPerTypeLast
                = EffectTimelineUtils.indexClipsByType(qeWorkSpace);
        if (entriesPerTypeLast == null) return false;
        boolean needDeleteFx = false;
        // Once a layer reports a deletion, the short-circuit skips the builder for every later
        // layer and the result stays true; a layer whose builder abandons counts as no deletion.
        for (Map.Entry<Integer, LinkedHashMap<EffectDataModel, Integer>> entriesEntry : entriesPerTypeLast.entrySet()) {
            //已找到需删除的滤镜后不再处理后续图层
            boolean deleteEntries = !needDeleteFx && shiftEffectsByIndex(null,
                    qeWorkSpace, entriesEntry.getValue(), new IndexHolder(),
                    prevClip, nextClip, layerMap, entriesToDelete, slotRangesInView, indexFromBegin, deleteOperate, indexRightOfSlotRanges, true);
            if (!needDeleteFx) needDeleteFx = deleteEntries;
        }
        return needDeleteFx;
    }

    /**
     * Same per-layer loop as shiftEffectsInWorkspaceByIndex, built on shiftEffectsByClipList with
     * theClips as the new clips and indexFromBegin as the operated clip index; the null engine
     * goes unused because the workspace path and all-false computeEffectStart flags avoid it.
     */
    public static boolean shiftEffectsInWorkspaceByClips(
            IQEWorkSpace qeWorkSpace,
            List<ClipModelV2> theClips,
            List<ClipModelV2> clipsInLayer,
            int indexFromBegin) {
        if (qeWorkSpace == null) return false;

        ClipModelV2 prevClip = qeWorkSpace.getStoryboardApi().getThemeAPI().getFirstClip();
        ClipModelV2 nextClip = qeWorkSpace.getStoryboardApi().getThemeAPI().getCurrentClip();

        LinkedHashMap<EffectDataModel, ClipInfo> entriesToDelete = new LinkedHashMap<>();
        HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> layerMap = new HashMap<>();
        Map<Integer, LinkedHashMap<EffectDataModel, Integer>> entriesPerTypeLast
                = EffectTimelineUtils.indexClipsByType(qeWorkSpace);
        if (entriesPerTypeLast == null) return false;
        boolean needDeleteFx = false;
        for (Map.Entry<Integer, LinkedHashMap<EffectDataModel, Integer>> entriesEntry : entriesPerTypeLast.entrySet()) {
            //已找到需删除的滤镜后不再处理后续图层
            boolean deleteEntries = !needDeleteFx && shiftEffectsByClipList(null,
                    qeWorkSpace, entriesEntry.getValue(), new IndexHolder(),
                    prevClip, nextClip, layerMap, entriesToDelete, theClips, clipsInLayer, indexFromBegin, true);
            if (!needDeleteFx) needDeleteFx = deleteEntries;
        }
        return needDeleteFx;
    }

    /**
     * 删除素材后检查 workspace 中是否有滤镜落在被删除素材上
     *
     * @param qeWorkSpace 当前 workSpace
     * @param index       被删除素材的下标
     */
    public static boolean shiftEffectsInWorkspace(IQEWorkSpace qeWorkSpace, int index) {
        // Same loop again with shiftEffectsOnTrack and the deleted index; getCurrentClip must
        // return a clip whenever a layer holds a theme-end effect.
        if (qeWorkSpace == null) return false;

        ClipModelV2 prevClip = qeWorkSpace.getStoryboardApi().getThemeAPI().getFirstClip();
        ClipModelV2 nextClip = qeWorkSpace.getStoryboardApi().getThemeAPI().getCurrentClip();

        LinkedHashMap<EffectDataModel, ClipInfo> entriesToDelete = new LinkedHashMap<>();
        HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> layerMap = new HashMap<>();
        Map<Integer, LinkedHashMap<EffectDataModel, Integer>> entriesPerTypeForward
                = EffectTimelineUtils.indexClipsByType(qeWorkSpace);
        if (entriesPerTypeForward == null) return false;
        boolean needDeleteFx = false;
        for (Map.Entry<Integer, LinkedHashMap<EffectDataModel, Integer>> entriesEntry : entriesPerTypeForward.entrySet()) {
            //已找到需删除的滤镜后不再处理后续图层
            boolean layerNeedsDelete = !needDeleteFx && shiftEffectsOnTrack(null, qeWorkSpace, entriesEntry.getValue(), new IndexHolder(),
                    prevClip, nextClip, layerMap, entriesToDelete, index, true);
            if (!needDeleteFx) needDeleteFx = layerNeedsDelete;
        }
        return needDeleteFx;
    }

    /**
     * 根据滤镜的起始时间找到所在素材，返回相应的素材新下标
     *
     * @param infoItem       滤镜的临时结构
     * @param clipsInView    素材列表
     * @param firstClipIndex 列表首个素材的下标
     * @return 素材新下标，未找到时为 -1
     */
    public static int findClipIndexForPosition(ClipInfo infoItem, List<ClipModelV2> clipsInView, int firstClipIndex) {
        // Returns the first clip whose closed interval trim start to trim start+timeline length holds volume. With clips (0,
        // 1000) and (1000, 500) and volume 1000, the first one wins.
        int index = -1;
        int count = clipsInView.size();
        for (int i = 0; i < count; ++i) {
            ClipModelV2 model = clipsInView.get(i);
            // A null slot ends the search with -1, even when a later clip would contain volume.
            if (model == null) {
                index = -1;
                break;
            }
            if (infoItem.volume >= model.getTrimStart()
                    && infoItem.volume <= model.getTrimStart() + model.getTimelineLength()) {
                // Indices are offset by firstClipIndex: with firstClipIndex 4, a match in the
                // second clip returns 5. An empty list returns -1.
                index = firstClipIndex + i;
                break;
            }
        }
        return index;
    }

    /**
     * True as soon as one effect with a non-negative getPosition() passes hasClipAt. Null models
     * and ranges are skipped.
     */
    public static boolean hasMovableEffect(IQEWorkSpace qeWorkSpace) {
        if (qeWorkSpace == null) return false;
        List<EffectDataModel> models = EffectTimelineUtils.flattenClips(qeWorkSpace);
        if (models == null) return false;
        for (EffectDataModel fx : models) {
            if (fx == null || fx.getDestVeRange() == null) continue;
            int start = fx.getDestVeRange().getPosition();
            // Negative starts are skipped before hasClipAt is consulted.
            if (start < 0) continue;
            if (qeWorkSpace.getClipApi().hasClipAt(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 滤镜位于被替换素材之后时，下标按新增素材数顺延
     */
    public static void resolveIndexAfterClips(ClipPosition clipPosition, ClipInfo clmInfo, List<ClipModelV2> theClips) {
        // Shifts by the number of new clips minus one: sourceIndex 5 with three clips becomes 7,
        // with one clip stays 5, and with none becomes 4.
        clmInfo.kind = clipPosition.sourceIndex + theClips.size() - 1;
    }

    public static void resolveIndexInClipRange(ClipPosition clipPosition, ClipInfo clmInfo, List<ClipModelV2> theClips,
                                               List<ClipModelV2> clipsInLayer, int layerIndex,
                                               boolean checkDstIndex, int checkDstAsFrom, int checkDstAsEnd) {
        // With no new clips there is nowhere for the effect to go, so it is marked for deletion.
        if (theClips.size() == 0) {
            clmInfo.kind = -1;
        } else if (theClips.size() > 1) {
            // With several new clips the effect follows whichever one contains its volume,
            // numbered from layerIndex, or gets -1.
            clmInfo.kind = findClipIndexForPosition(clmInfo, theClips, layerIndex);
        } else {
            // With one new clip the effect keeps sourceIndex only if volume lies in the closed
            // range trim start to trim start plus adjusted length, or checkDstAsFrom to
            // checkDstAsEnd when checkDstIndex is set: trim start 200 and length 1000 accept 200
            // through 1200.
            ClipModelV2 clip = theClips.get(0);
            // The original slot at layerIndex must exist and be non-null, though its clip is not
            // otherwise read.
            if (layerIndex < 0 || clipsInLayer == null || clipsInLayer.size() - 1 < layerIndex
                    || clipsInLayer.get(layerIndex) == null) {
                clmInfo.kind = -1;
            } else if (clip != null
                    && clmInfo.volume >= (!checkDstIndex ? clip.getTrimStart() : checkDstAsFrom)
                    && clmInfo.volume <= (!checkDstIndex ? clip.getTrimStart() + clip.getAdjustedLength() : checkDstAsEnd)) {
                //滤镜仍在素材范围内，保持原下标
                clmInfo.kind = clipPosition.sourceIndex;
            } else {
                clmInfo.kind = -1;
            }
        }
    }

    /**
     * 根据滤镜所在素材下标与 layerIndex 的关系，计算滤镜新的下标
     *
     * @param clipPosition   滤镜当前时间轴位置对应引擎的素材位置
     * @param clmInfo        滤镜的临时结构
     * @param theClips       新的素材列表
     * @param clipsInLayer   原素材列表
     * @param layerIndex     被操作素材的下标
     * @param checkDstIndex  是否使用 checkDstAsFrom 与 checkDstAsEnd 作为范围
     * @param checkDstAsFrom 范围起始
     * @param checkDstAsEnd  范围结束
     */
    public static void resolveIndexForClip(ClipPosition clipPosition, ClipInfo clmInfo, List<ClipModelV2> theClips,
                                           List<ClipModelV2> clipsInLayer, int layerIndex,
                                           boolean checkDstIndex, int checkDstAsFrom, int checkDstAsEnd) {
        // Effects before layerIndex, and muted ones, keep sourceIndex.
        if (clipPosition == null || clmInfo == null || clipPosition.sourceIndex < layerIndex || clmInfo.muted) {
            clmInfo.kind = clipPosition.sourceIndex;
            return;
        }
        // With layerIndex 2 and three new clips, sourceIndex 4 becomes 6, while sourceIndex 2 is
        // tested against the new clip range.
        if (clipPosition.sourceIndex != layerIndex) {
            resolveIndexAfterClips(clipPosition, clmInfo, theClips);
        } else {
            resolveIndexInClipRange(clipPosition, clmInfo, theClips, clipsInLayer,
                    layerIndex, checkDstIndex, checkDstAsFrom, checkDstAsEnd);
        }
    }
}
