package app.effect5;

import android.text.TextUtils;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.effect.model.IndexHolder;
import app.effect3.EffectDao;
import app.model.editor.ClipInfo;
import effect.operate.AiDubBindOperate;
import effect.operate.EffectTimeRangeOperate;

/**
 * 效果时间线相关的工具方法
 */
public class EffectTimelineUtils {

    /**
     * 裁剪重叠的片段
     *
     * @param models 按顺序排列的片段
     */
    public static boolean trimOverlaps(
            IEngine engine,
            List<EffectDataModel> models
    ) {
        // An empty list returns true and changes nothing.
        if (engine == null || models == null) {
            return false;
        }

        int clipCount = models.size();
        EffectDataModel preWarmer = null;
        for (int idx = 0; idx < clipCount; idx++) {
            EffectDataModel warmer = models.get(idx);
            // A null model or null getDestVeRange() returns false, but ranges shortened for earlier
            // pairs stay shortened.
            if (warmer == null || warmer.getDestVeRange() == null) {
                return false;
            }

            // omit the first clip
            if (idx == 0) {
                preWarmer = warmer;
                continue;
            }

            // 前一个片段和后一个片段进行比较
            VeRange preWarmerVeRange = preWarmer.getDestVeRange();
            VeRange warmerVeRange = warmer.getDestVeRange();
            // A getLength() of -1 counts as running for engine.getStoryboard().getDuration(), so an
            // open-ended range overlaps every range that starts after it.
            int preWarmerLength = preWarmerVeRange.getLength() == -1
                    ? engine.getStoryboard().getDuration()
                    : preWarmerVeRange.getLength();
            if (idx > 0) {
                // The earlier range is shortened only when the later one starts strictly inside
                // it, so equal starts are left alone. Example: previous getPosition()=1000 with
                // length 3000 and next getPosition()=2500 gives a new length of 1500, ending where
                // the next one begins.
                if (preWarmerVeRange.getPosition() < warmerVeRange.getPosition() && (preWarmerVeRange.getPosition() + preWarmerLength) > warmerVeRange.getPosition()) {
                    int newDuration = warmerVeRange.getPosition() - preWarmerVeRange.getPosition();
                    // When the gap is longer than the project duration, the length is capped at
                    // the duration minus the previous getPosition().
                    if (newDuration > engine.getStoryboard().getDuration())
                        newDuration = engine.getStoryboard().getDuration() - preWarmerVeRange.getPosition();
                    preWarmerVeRange.setLength(newDuration);
                }
            }
            // Neighbours are compared in list order, so the list must already be ordered by
            // getPosition(). A pair that is out of order is never trimmed.
            preWarmer = warmer;
        }
        return true;
    }

    /**
     * 处理成组的数据列表
     */
    public static boolean processGroupedEffects(
            IEngine engine,
            Map<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> groups,
            List<EffectDataModel> videoEffectRangeOperates,
            List<EffectDataModel> imageEffectRangeOperates,
            int trimIgnores
    )
            throws CloneNotSupportedException {
        // trimIgnores is the cut-off end point for ranges, so negative values are refused.
        if (engine == null || groups == null || videoEffectRangeOperates == null || trimIgnores < 0) {
            return false;
        }

        // Entries in each group are compared in the LinkedHashMap's insertion order;
        // sortEntriesByStart produces that order by getPosition().
        for (Map.Entry<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>> entry : groups.entrySet()) {
            LinkedHashMap<EffectDataModel, ClipInfo> warmers = entry.getValue();
            int count = warmers.size();
            EffectDataModel preWarmer = null;
            ClipInfo prevEffect = null;
            int idx = 0;
            Set<Map.Entry<EffectDataModel, ClipInfo>> set = warmers.entrySet();
            for (Map.Entry<EffectDataModel, ClipInfo> warmerMap : set) {
                EffectDataModel warmer = warmerMap.getKey();
                ClipInfo effectModel = warmerMap.getValue();
                if (warmer == null || effectModel == null || warmer.getDestVeRange() == null) {
                    return false;
                }
                // A group with one entry is applied untrimmed, and processing moves on to the
                // next group in iteration order.
                if (count == 1) {
                    applyEffect(engine, videoEffectRangeOperates, imageEffectRangeOperates, effectModel, warmer);
                    break;
                }

                // omit the first clip
                if (idx == 0) {
                    idx++;
                    prevEffect = effectModel;
                    preWarmer = warmer;
                    continue;
                }

                // 前一个片段和后一个片段进行比较
                VeRange prevWarmerVR = preWarmer.getDestVeRange();
                VeRange warmerVR = warmer.getDestVeRange();
                int prevWarmerVRDur = prevWarmerVR.getLength() == -1
                        ? engine.getStoryboard().getDuration()
                        : prevWarmerVR.getLength();
                int warmerVRDur = warmerVR.getLength() == -1
                        ? engine.getStoryboard().getDuration()
                        : warmerVR.getLength();
                int prevWarmerVRRight = prevWarmerVR.getPosition() + prevWarmerVRDur;
                int warmerVRRight = warmerVR.getPosition() + warmerVRDur;
                // 前一个片段与当前片段重叠
                if (idx > 0 && (prevWarmerVR.getPosition() < warmerVR.getPosition() && prevWarmerVRRight > warmerVR.getPosition())) {
                    int newDur = warmerVR.getPosition() > trimIgnores && prevWarmerVR.getPosition() <= trimIgnores
                            ? trimIgnores - prevWarmerVR.getPosition() : warmerVR.getPosition() - prevWarmerVR.getPosition();
                    prevWarmerVR.setLength(newDur);
                    applyEffect(engine, videoEffectRangeOperates, imageEffectRangeOperates, prevEffect, preWarmer);
                } else if (idx > 0 && warmerVRRight > trimIgnores && warmerVR.getPosition() <= trimIgnores) {
                    warmerVR.setLength(trimIgnores - warmerVR.getPosition());
                    applyEffect(engine, videoEffectRangeOperates, imageEffectRangeOperates, effectModel, warmer);
                }

                // The previous entry moves forward whichever branch ran.
                idx++;
                prevEffect = effectModel;
                preWarmer = warmer;
            }
        }

        return true;
    }

    public static boolean applyEffect(IEngine engine,
                                      List<EffectDataModel> videoEffectRangeOperates,
                                      List<EffectDataModel> imageEffectRangeOperates,
                                      ClipInfo effectModel,
                                      EffectDataModel warmer) throws CloneNotSupportedException {
        if (engine == null || videoEffectRangeOperates == null || effectModel == null || warmer == null || warmer.getDestVeRange() == null) {
            return false;
        }
        boolean ok;
        // -1 means the range spans the whole project duration.
        int temp = warmer.getDestVeRange().getLength() == -1
                ? engine.getStoryboard().getDuration()
                : warmer.getDestVeRange().getLength(); // 时长
        // Lengths under 100 take the image path, which binds with AiDubBindOperate and records
        // into imageEffectRangeOperates. Longer ones bind with EffectTimeRangeOperate and record into
        // videoEffectRangeOperates.
        if (temp < 100) {
            ok = applyImageEffect(engine, imageEffectRangeOperates, effectModel, warmer);
        } else {
            ok = applyVideoEffect(engine, videoEffectRangeOperates, effectModel, warmer);
        }
        return ok;
    }

    /**
     * 应用图片效果
     *
     * @return 是否绑定
     */
    public static boolean applyImageEffect(IEngine engine, List<EffectDataModel> imageEffectRangeOperates, ClipInfo effectModel, EffectDataModel warmer) throws CloneNotSupportedException {
        if (TextUtils.isEmpty(warmer.getUniqueId())) {
            return false;
        }
        // 绑定 UniqueID
        int warmerIndex = EffectDao.indexOfModel(engine.getEffectApi().getEffectsByGroup(effectModel.speed),
                warmer.getUniqueId());
        if (warmerIndex < 0) {
            return false;
        }
        AiDubBindOperate bind = new AiDubBindOperate(
                warmerIndex,
                warmer);
        boolean binded = bind.executeSimple(engine);
        // The model is recorded even when executeSimple returns false; only the return value
        // reports the binding.
        imageEffectRangeOperates.add(warmer);
        return binded;
    }

    /**
     * 应用视频效果
     *
     * @return 是否绑定
     */
    public static boolean applyVideoEffect(IEngine engine, List<EffectDataModel> videoEffectRangeOperates, ClipInfo effectModel, EffectDataModel warmer) throws CloneNotSupportedException {
        if (TextUtils.isEmpty(warmer.getUniqueId())) {
            return false;
        }
        // 绑定 UniqueID
        int warmerIndex = EffectDao.indexOfModel(engine.getEffectApi().getEffectsByGroup(effectModel.speed),
                warmer.getUniqueId());
        if (warmerIndex < 0) {
            return false;
        }
        EffectTimeRangeOperate vr = new EffectTimeRangeOperate(
                warmerIndex,
                warmer,
                null);
        boolean binded = vr.executeOn(engine);
        // The model is recorded even when executeOn returns false; only the return value reports
        // the binding.
        videoEffectRangeOperates.add(warmer);
        return binded;
    }

    /**
     * 将 list 转换为 map
     *
     * @param srcList List&lt;EffectDataModel&gt;
     *
     * @return LinkedHashMap&lt;EffectDataModel, Integer&gt;
     */
    public static LinkedHashMap<EffectDataModel, Integer> indexEffects(List<EffectDataModel> srcList) {
        if (srcList == null) {
            return null;
        }
        LinkedHashMap<EffectDataModel, Integer> srcMap = new LinkedHashMap<>();
        for (int idx = 0; idx < srcList.size(); idx++) {
            EffectDataModel model = srcList.get(idx);
            // A null element discards the map built so far and returns null. A model that appears
            // twice keeps its first insertion slot but takes its last index.
            if (model == null) {
                return null;
            }
            srcMap.put(model, idx);
        }
        return srcMap;
    }

    public static List<EffectDataModel> flattenClips(IQEWorkSpace srcWorkSpace) {
        List<EffectDataModel> warmers = new ArrayList<>();
        // The type lists are joined in HashMap iteration order, not in the order groupClipsByType
        // fetched them. Null means one type lookup failed.
        HashMap<Integer, List<EffectDataModel>> map = groupClipsByType(srcWorkSpace);
        if (map == null) {
            return null;
        }
        for (Map.Entry<Integer, List<EffectDataModel>> entry : map.entrySet()) {
            warmers.addAll(entry.getValue());
        }
        return warmers;
    }

    /**
     * 通过 srcWorkSpace 将 List&lt;EffectDataModel&gt; 按效果类型分别放入 map
     *
     * @param srcWorkSpace IQEWorkSpace
     *
     * @return HashMap&lt;Integer, List&lt;EffectDataModel&gt;&gt;，任一类型获取失败时为 null
     */
    public static HashMap<Integer, List<EffectDataModel>> groupClipsByType(IQEWorkSpace srcWorkSpace) {
        if (srcWorkSpace == null) {
            return null;
        }
        HashMap<Integer, List<EffectDataModel>> srcMap = new HashMap<>();
        // All five type lists are required. The first null one discards those already fetched and
        // returns null.
        List<EffectDataModel> srcModels8 = srcWorkSpace.getEffectApi().getEffectsByGroup(8);
        if (srcModels8 == null) {
            return null;
        }
        srcMap.put(8, srcModels8);
        List<EffectDataModel> srcModels20 = srcWorkSpace.getEffectApi().getEffectsByGroup(20);
        if (srcModels20 == null) {
            return null;
        }
        srcMap.put(20, srcModels20);
        List<EffectDataModel> srcModels6 = srcWorkSpace.getEffectApi().getEffectsByGroup(6);
        if (srcModels6 == null) {
            return null;
        }
        srcMap.put(6, srcModels6);
        List<EffectDataModel> srcModels3 = srcWorkSpace.getEffectApi().getEffectsByGroup(3);
        if (srcModels3 == null) {
            return null;
        }
        srcMap.put(3, srcModels3);
        List<EffectDataModel> srcModels40 = srcWorkSpace.getEffectApi().getEffectsByGroup(40);
        if (srcModels40 == null) {
            return null;
        }
        srcMap.put(40, srcModels40);
        return srcMap;
    }

    /**
     * 将 {@link #groupClipsByType(IQEWorkSpace)} 的结果添加序号
     *
     * @param srcWorkSpace IQEWorkSpace
     *
     * @return Map&lt;Integer, LinkedHashMap&lt;EffectDataModel, Integer&gt;&gt;
     */
    public static Map<Integer, LinkedHashMap<EffectDataModel, Integer>> indexClipsByType(IQEWorkSpace srcWorkSpace) {
        // A null from groupClipsByType goes to buildPositionIndex unchanged.
        HashMap<Integer, List<EffectDataModel>> map = groupClipsByType(srcWorkSpace);
        return app.util.item.EffectTimelineUtils.buildPositionIndex(map);
    }

    /**
     * 通过 engine 将 List&lt;EffectDataModel&gt; 按效果类型分别放入 map 并添加序号
     *
     * @param engine IEngine
     * @param low    为 true 时额外加入更多的效果类型
     *
     * @return Map&lt;Integer, LinkedHashMap&lt;EffectDataModel, Integer&gt;&gt;
     */
    public static Map<Integer, LinkedHashMap<EffectDataModel, Integer>> groupEngineClips(IEngine engine, boolean low) {
        if (engine == null) {
            return null;
        }
        HashMap<Integer, List<EffectDataModel>> map = new HashMap<>();
        List<EffectDataModel> warmers8 = EffectDao.getEffectList(engine.getStoryboard(), 8);
        if (warmers8 == null) {
            return null;
        }
        map.put(8, warmers8);
        List<EffectDataModel> warmers20 = EffectDao.getEffectList(engine.getStoryboard(), 20);
        if (warmers20 == null) {
            return null;
        }
        map.put(20, warmers20);
        List<EffectDataModel> warmers6 = EffectDao.getEffectList(engine.getStoryboard(), 6);
        if (warmers6 == null) {
            return null;
        }
        map.put(6, warmers6);
        List<EffectDataModel> warmers3 = EffectDao.getEffectList(engine.getStoryboard(), 3);
        if (warmers3 == null) {
            return null;
        }
        map.put(3, warmers3);
        List<EffectDataModel> warmers40 = EffectDao.getEffectList(engine.getStoryboard(), 40);
        if (warmers40 == null) {
            return null;
        }
        map.put(40, warmers40);

        // Lists for the extra types are stored even when getEffectList returns null, whereas a
        // null for any of the five types above aborts the call.
        if (low) {
            List<EffectDataModel> warmers1 = EffectDao.getEffectList(engine.getStoryboard(), 1);
            map.put(1, warmers1);
            List<EffectDataModel> warmers62 = EffectDao.getEffectList(engine.getStoryboard(), 62);
            map.put(62, warmers62);
            List<EffectDataModel> warmers4 = EffectDao.getEffectList(engine.getStoryboard(), 4);
            map.put(4, warmers4);
            List<EffectDataModel> warmers11 = EffectDao.getEffectList(engine.getStoryboard(), 11);
            map.put(11, warmers11);
            List<EffectDataModel> warmers52 = EffectDao.getEffectList(engine.getStoryboard(), 52);
            map.put(52, warmers52);
        }

        return app.util.item.EffectTimelineUtils.buildPositionIndex(map);
    }

    /**
     * 按照 start 值排序
     *
     * @param srcWarmers List&lt;EffectDataModel&gt;
     *
     * @return List&lt;EffectDataModel&gt;
     */
    public static List<EffectDataModel> sortByStart(List<EffectDataModel> srcWarmers) {
        if (srcWarmers == null || srcWarmers.size() == 0) {
            return srcWarmers;
        }
        EffectDataModel next = null;
        int nextStart = Integer.MAX_VALUE; // 现阶段参考值
        List<EffectDataModel> ordered = new ArrayList<>();
        // This is a selection sort: each pass scans every model and appends the unplaced one with
        // the smallest getPosition(). That costs n passes of n scans plus a contains check each.
        for (int idx1 = 0; idx1 < srcWarmers.size(); idx1++) {
            for (int idx2 = 0; idx2 < srcWarmers.size(); idx2++) {
                EffectDataModel warmer = srcWarmers.get(idx2);
                // Any null model or null getDestVeRange() returns the input list unchanged, not a
                // partial result.
                if (warmer == null || warmer.getDestVeRange() == null) {
                    return srcWarmers;
                }
                // The strict < keeps the earlier list position first when starts are equal.
                if (warmer.getDestVeRange().getPosition() != nextStart
                        && warmer.getDestVeRange().getPosition() < nextStart
                        && !ordered.contains(warmer)) {
                    next = warmer;
                    nextStart = warmer.getDestVeRange().getPosition();
                }
                if (idx2 == srcWarmers.size() - 1 && next != null) {
                    ordered.add(next);
                    nextStart = Integer.MAX_VALUE;
                }
            }
        }
        return ordered;
    }

    /**
     * 按照 start 值对每一组进行排序
     *
     * @param srcMap Map&lt;Integer, LinkedHashMap&lt;EffectDataModel, Integer&gt;&gt;
     *
     * @return Map&lt;Integer, LinkedHashMap&lt;EffectDataModel, Integer&gt;&gt;
     */
    public static Map<Integer, LinkedHashMap<EffectDataModel, Integer>> sortMapByStart(
            Map<Integer, LinkedHashMap<EffectDataModel, Integer>> srcMap) {
        if (srcMap == null || srcMap.size() == 0) {
            return srcMap;
        }
        EffectDataModel next = null;
        int nextPos = 0;
        int nextStart = Integer.MAX_VALUE; // 现阶段参考值
        // A new map is returned; each inner map is rebuilt in getPosition() order and keeps each
        // model's original position value.
        Map<Integer, LinkedHashMap<EffectDataModel, Integer>> ordered = new HashMap<>();
        for (Map.Entry<Integer, LinkedHashMap<EffectDataModel, Integer>> entry : srcMap.entrySet()) {
            LinkedHashMap<EffectDataModel, Integer> warmersMapping = entry.getValue();
            int type = entry.getKey();
            LinkedHashMap<EffectDataModel, Integer> orderedSub = new LinkedHashMap<>();
            for (int idx1 = 0; idx1 < warmersMapping.size(); idx1++) {
                Iterator<Map.Entry<EffectDataModel, Integer>> iterator = warmersMapping.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<EffectDataModel, Integer> set = iterator.next();
                    int pos = set.getValue();
                    EffectDataModel warmer = set.getKey();
                    if (warmer == null || warmer.getDestVeRange() == null) {
                        return srcMap;
                    }
                    if (warmer.getDestVeRange().getPosition() != nextStart
                            && warmer.getDestVeRange().getPosition() < nextStart
                            && orderedSub.get(warmer) == null) {
                        next = warmer;
                        nextPos = pos;
                        nextStart = warmer.getDestVeRange().getPosition();
                    }
                    if (!iterator.hasNext() && next != null) {
                        orderedSub.put(next, nextPos);
                        nextStart = Integer.MAX_VALUE;
                    }
                }
            }
            ordered.put(type, orderedSub);
        }
        return ordered;
    }

    /**
     * 按照 start 值排序
     *
     * @param srcMap LinkedHashMap&lt;EffectDataModel, ClipInfo&gt;
     *
     * @return LinkedHashMap&lt;EffectDataModel, ClipInfo&gt;
     */
    public static LinkedHashMap<EffectDataModel, ClipInfo> sortEntriesByStart(
            LinkedHashMap<EffectDataModel, ClipInfo> srcMap) {
        if (srcMap == null || srcMap.size() == 0) {
            return srcMap;
        }
        EffectDataModel next = null;
        int nextStart = Integer.MAX_VALUE; // 现阶段参考值
        ClipInfo nextEffect = null;
        LinkedHashMap<EffectDataModel, ClipInfo> ordered = new LinkedHashMap<>();

        // Each of the n passes appends the unplaced entry with the smallest getPosition(), with
        // ties going to the earlier entry together with its ClipInfo.
        for (int idx1 = 0; idx1 < srcMap.size(); idx1++) {
            Iterator<Map.Entry<EffectDataModel, ClipInfo>> iterator = srcMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<EffectDataModel, ClipInfo> warmerMap = iterator.next();
                ClipInfo effectModel = warmerMap.getValue();
                EffectDataModel warmer = warmerMap.getKey();
                if (warmer == null || warmer.getDestVeRange() == null) {
                    return srcMap;
                }
                if (warmer.getDestVeRange().getPosition() != nextStart
                        && warmer.getDestVeRange().getPosition() < nextStart
                        && ordered.get(warmer) == null) {
                    next = warmer;
                    nextEffect = effectModel;
                    nextStart = warmer.getDestVeRange().getPosition();
                }
                if (!iterator.hasNext() && next != null) {
                    ordered.put(next, nextEffect);
                    // Clearing the pick after each pass means a pass that finds nothing unplaced
                    // appends nothing.
                    next = null;
                    nextEffect = null;
                    nextStart = Integer.MAX_VALUE;
                }
            }
        }
        return ordered;
    }

}
