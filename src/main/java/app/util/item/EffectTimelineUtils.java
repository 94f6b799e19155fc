/*
 * Places effect models on a layered timeline kept as a map from integer layer key to the models in
 * that layer. Each model's float effectLayerId has its layer as the floor, and a fractional part
 * that grows by positionEpsilon for each model stacked on that layer. Most placement methods first
 * call subMapFrom to get every key from a base index up to the highest position in order. They
 * then take the first layer whose models pass one of the range tests, or fall back to a fresh key.
 * Several methods edit the map's lists in place, and the shifting methods change effectLayerId
 * without rekeying the map.
 */
package app.util.item;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QEffect;

import app.effect.model.IndexHolder;

public class EffectTimelineUtils {
    /**
     * Default lowest layer key, returned by selectLimit(false) and used directly by placeEffect.
     * Methods with a baseIndex parameter shadow this field and use the argument instead.
     */
    public static int baseIndex = 10000;
    /**
     * Returned by selectLimit(true); placeNewModel gives a new model this layer before it looks
     * for a lower one.
     */
    public static int maxIndex = 200000;
    /**
     * Added above a layer's highest effectLayerId so a newly placed model sorts after the others
     * while its floor still gives the same layer key.
     */
    public static float positionEpsilon = 0.001f;

    /**
     * 把list1中list里没有的模型追加到list，遇到null则不追加直接返回
     */
    public static void addAllMissing(List<EffectDataModel> list, List<EffectDataModel> list1) {
        if (list == null || list1 == null) {
            return;
        }
        int newLength = list1.size();
        int oldLength = list.size();
        // Misses are collected first and appended in one step after the scan.
        List<EffectDataModel> addArray = new ArrayList<>();
        for (int i = 0; i < newLength; i++) {
            EffectDataModel newModel = list1.get(i);
            // A null in list1 ends the method before the addAll, so nothing is appended, not even
            // misses found earlier.
            if (newModel == null) {
                return;
            }
            boolean isFind = false;
            // Membership is by reference (==) and only the first oldLength entries are searched,
            // so an object that appears twice in list1 but not in list is appended twice.
            for (int j = 0; j < oldLength; j++) {
                if (newModel == list.get(j)) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                addArray.add(newModel);
            }
        }
        list.addAll(addArray);
    }

    /**
     * 特效是否重叠
     *
     * @param startTime
     * @param model     被比较的特效
     * @param targetmodel     比较的特效
     */
    public static boolean isOverlapping(int startTime, EffectDataModel model, EffectDataModel targetmodel) {
        // A length of -1 is checked first. For a -1 source, the result is false when startTime is
        // at or before the target's end, or when the target ends at or before the source's start.
        // For a -1 target, the result is false when the source ends at or before the target's
        // start, or when startTime is at or before the source's start. A -1 range that passes
        // these checks counts as overlapping, as does any other negative length.
        VeRange sourceVR = model.getDestVeRange();
        VeRange targetVR = targetmodel.getDestVeRange();
        boolean isOverlap = false;

        //判断size=-1
        if (-1 == sourceVR.getLength() && (startTime <= targetVR.getPosition() + targetVR.getLength() || targetVR.getPosition() + targetVR.getLength() <= sourceVR.getPosition())) {
            return false;
        }
        if (-1 == targetVR.getLength() && (sourceVR.getPosition() + sourceVR.getLength() <= targetVR.getPosition() || startTime <= sourceVR.getPosition())) {
            return false;
        }
        //size<0的视为重叠
        if (sourceVR.getLength() < 0 || targetVR.getLength() < 0) {
            return true;
        }
        // Ranges are half-open. Example: source [0,1000) and target [1000,1500) give 1000 > 1000,
        // which fails, so touching ranges do not overlap.
        if (sourceVR.getPosition() + sourceVR.getLength() > targetVR.getPosition() && targetVR.getPosition() + targetVR.getLength() > sourceVR.getPosition()) {
            isOverlap = true;
        }
        return isOverlap;
    }

    /**
     * 特效是否与列表中任一特效重叠
     *
     * @param startTime
     * @param model     被比较的特效
     * @param list      比较的特效集合
     */
    public static boolean overlapsAny(int startTime, EffectDataModel model, List<EffectDataModel> list) {
        // Returns false for a null or empty list, a null model or a model without a range;
        // otherwise true at the first entry isOverlapping accepts, with startTime passed through.
        if (list != null && !list.isEmpty() && model != null && model.getDestVeRange() != null) {
            for (EffectDataModel targetModel : list) {
                if (isOverlapping(startTime, model, targetModel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除列表中最后一个被标记的模型
     */
    public static void removeLastFlagged(List<EffectDataModel> list) {
        if (list == null) {
            return;
        }
        int size = list.size();
        int index = -1;
        // The loop runs to the end, so index ends on the last model with isLooping set; at most
        // one element is removed.
        for (int i = 0; i < size; i++) {
            EffectDataModel m = list.get(i);
            if (m != null && m.isLooping) {
                index = i;
            }
        }
        if (index >= 0) {
            list.remove(index);
        }
    }

    /**
     * 添加item的模型
     *
     * @param model    要添加的特效模型
     * @param storyMap 时间线的特效Map
     */
    public static void adjustPosition(int maxPos, EffectDataModel model, EffectDataModel compareModel, Map<Integer, List<EffectDataModel>> storyMap, int baseIndex) {
        if (model == null || model.getDestVeRange() == null || storyMap == null || storyMap.size() == 0) {
            return;
        }

        // Holds every key from baseIndex up to the highest layer, with null for keys absent from
        // storyMap.
        LinkedHashMap<Integer, List<EffectDataModel>> sectionMap = subMapFrom(storyMap, baseIndex);

        if (sectionMap == null || sectionMap.isEmpty()) {
            return;
        }

        // Layers below the model's current floor are skipped.
        int pos = (int) Math.floor(model.effectLayerId);
        for (Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet()) {
            if (entry.getKey() < pos) {
                continue;
            }
            List<EffectDataModel> modelList = entry.getValue();

            // A missing or empty layer ends the whole method, so layers above it are never
            // checked.
            if (modelList == null || modelList.isEmpty()) {
                return;
            }

            //index只统计与model不同ID的特效
            int index = 0;
            // index counts the other-id entries seen so far, so it reaches size - 1 only when the
            // same-id entry comes after every other entry. Example: in [A, M], where M shares the
            // model's id, index is 1 at M, and the model takes M's layer plus epsilon.
            for (EffectDataModel tempModel : modelList) {
                if (tempModel == null) {
                    return;
                }
                if (tempModel.getUniqueId().equals(model.getUniqueId())) {
                    if (index == modelList.size() - 1) {
                        model.effectLayerId = (int) Math.floor(tempModel.effectLayerId) + positionEpsilon;
                        return;
                    } else {
                        continue;
                    }
                }
                // The test uses compareModel, not model. Each hit moves the model to one layer
                // above that entry, and the scan goes on across layers, so later hits overwrite
                // earlier ones.
                if (isOverlappedForFusionTimeline(maxPos, compareModel, tempModel)) {
                    model.effectLayerId = (int) Math.floor(tempModel.effectLayerId) + 1 + positionEpsilon;
                }
                index++;
            }
        }
    }


    /**
     * 排列添加item的模型
     *
     * @param model    要移动的特效模型
     * @param storyMap 时间线的特效Map
     * @return 返回被移动了的集合
     */
    public static List<EffectDataModel> shiftOverlapping(int maxPos, EffectDataModel model, Map<Integer, List<EffectDataModel>> storyMap, int baseIndex) {
        List<EffectDataModel> movedModelList = new ArrayList<>();
        if (model == null || model.getDestVeRange() == null || storyMap == null || storyMap.size() == 0) {
            return movedModelList;
        }
        // Every layer from baseIndex up is tested, not only the model's layer; absent keys come
        // back as null and are skipped.
        Map<Integer, List<EffectDataModel>> sectionMap = subMapFrom(storyMap, baseIndex);

        for (Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet()) {
            List<EffectDataModel> modelList = entry.getValue();
            if (modelList == null || modelList.size() == 0) {
                continue;
            }

            for (EffectDataModel m : modelList) {
                // Each overlapping entry moves by exactly 1 + epsilon and is collected; for
                // example, 10002.003 becomes 10003.004.
                if (isOverlapping(maxPos, model, m)) {
                    // Positions move up by one layer, but the map keys stay as they were, so
                    // floor(effectLayerId) no longer matches the list's key until the map is
                    // regrouped.
                    m.effectLayerId += positionEpsilon + 1.0F;
                    movedModelList.add(m);
                }
            }

        }
        return movedModelList;
    }

    /**
     * 排列添加item的模型
     * @param storyMap
     * @return 返回被移动了的集合
     */
    public static List<EffectDataModel> shiftAllBack(Map<Integer, List<EffectDataModel>> storyMap, int baseIndex) {
        List<EffectDataModel> movedModelList = new ArrayList<>();
        if ( storyMap == null || storyMap.size() == 0 ) {
            return movedModelList;
        }
        // Layers below baseIndex are not touched, because subMapFrom starts at baseIndex.
        Map<Integer, List<EffectDataModel>> sectionMap = subMapFrom(storyMap, baseIndex);

        for ( Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet() ) {
            List<EffectDataModel> modelList = entry.getValue();
            if ( modelList == null || modelList.size() == 0 ) {
                continue ;
            }
            for ( EffectDataModel m : modelList ) {
                // Lowers by exactly one layer and keeps the fractional part; for example,
                // 10003.004 becomes 10002.004. As with shiftOverlapping, the map keys stay
                // unchanged.
                m.effectLayerId -= 1.0F;
                movedModelList.add(m);
            }
        }
        return movedModelList;
    }

    /**
     * 两个特效合并后，按合并后的范围为两者计算同一个位置
     */
    public static void mergeLayerPosition(IEngine engine, EffectDataModel model, EffectDataModel other) {
        // The temporary model carries model's getUniqueId(), so findFreePosition skips entries with
        // that id. Its range starts at model's start and spans both lengths, e.g. start 500 with
        // lengths 300 and 200 gives start 500, length 500. Both models receive the same
        // effectLayerId.
        Map<Integer, List<EffectDataModel>> storyMap = engine.getEffectApi().getEffectGroups();
        // The temporary model exists only for the search and is never added to the map; the search
        // starts at the static baseIndex through selectLimit(false).
        EffectDataModel mergedModel = new EffectDataModel();
        mergedModel.setUniqueId(model.getUniqueId());
        int length = model.getDestVeRange().getLength() + other.getDestVeRange().getLength();
        mergedModel.setDestVeRange(new VeRange(model.getDestVeRange().getPosition(), length));
        model.effectLayerId = other.effectLayerId = findFreePosition(mergedModel, storyMap, selectLimit(false));
    }

    /**
     * 复制时间线的特效Map，其中的模型逐个clone
     */
    public static Map<Integer, List<EffectDataModel>> cloneMap(Map<Integer, List<EffectDataModel>> storyMap) {
        Map<Integer, List<EffectDataModel>> copyMap = new HashMap<>();
        if (storyMap != null && storyMap.size() != 0) {
            for (Map.Entry<Integer, List<EffectDataModel>> entry : storyMap.entrySet()) {
                int key = entry.getKey();
                List<EffectDataModel> models = entry.getValue();
                // A null list ends the copy and returns only the layers copied so far, in the
                // source map's iteration order.
                if (models == null) {
                    return copyMap;
                }
                List<EffectDataModel> copyModels = new ArrayList<>();
                for (EffectDataModel m : models) {
                    // A model whose clone fails is left out, so its copied list is shorter than
                    // the source.
                    try {
                        copyModels.add(m.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                copyMap.put(key, copyModels);
            }
        }
        return copyMap;
    }

    /**
     * 放在 startLayer + layerOffset 层中最大位置之上
     */
    public static void placeOnLayer(List<EffectDataModel> list, EffectDataModel model, int layerOffset, int startLayer) {
        // With a null list, the model goes straight to layer startLayer + layerOffset plus epsilon.
        // Otherwise it goes just above the highest effectLayerId whose floor equals that layer.
        if (model == null) {
            return;
        }
        if (list == null) {
            model.effectLayerId = startLayer + layerOffset + positionEpsilon;
            return;
        }
        // Only entries whose floor equals the layer count. Example: layer 10002 with 10002.003 and
        // 10002.001 gives 10002.004. With no entry on that layer, the start value is the layer
        // itself, giving 10002.001.
        int layer = startLayer + layerOffset;
        float maxLayerId = layer;
        for (EffectDataModel m : list) {
            if (layer == (int) Math.floor(m.effectLayerId)) {
                if (m.effectLayerId > maxLayerId) {
                    maxLayerId = m.effectLayerId;
                }
            }
        }
        model.effectLayerId = maxLayerId + positionEpsilon;
    }

    /**
     * 添加item的模型
     *
     * @param newModel 要添加的特效模型
     * @param data     时间线的特效数据
     */
    public static void appendModel(int maxPos, EffectDataModel newModel, Map<Integer, List<EffectDataModel>> data, int baseIndex) {

        // subMapFrom always yields at least the baseIndex key. So with empty data the first entry
        // is null, and the model gets baseIndex + epsilon.
        Map<Integer, List<EffectDataModel>> sectionMap = subMapFrom(data, baseIndex);
        for (Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet()) {
            List<EffectDataModel> modelList = entry.getValue();
            if (modelList == null || modelList.size() == 0) {
                // For a missing or empty layer only the position is set; the model is not added to
                // data.
                newModel.effectLayerId = entry.getKey() + positionEpsilon;
                return;
            }

            // Starts below the layer key, so the result is the highest effectLayerId already in
            // this layer. Example: 10002.001 and 10002.004 give 10002.005.
            float tempLayerId = baseIndex;
            boolean isOverlap = false;
            for (EffectDataModel tempModel : modelList) {

                // One overlap rejects the whole layer, and the scan moves to the next key.
                isOverlap = isOverlapping(maxPos, newModel, tempModel);
                if (isOverlap) {
                    break;
                }
                if (tempModel.effectLayerId > tempLayerId) {
                    tempLayerId = tempModel.effectLayerId;
                }
            }

            if (isOverlap) {
                continue;
            }

            newModel.effectLayerId = tempLayerId + positionEpsilon;
            // The list is shared with data, so data now holds the model.
            modelList.add(newModel);
            return;
        }
        // Reached only when every layer from baseIndex up is non-empty and overlaps. The new key
        // is baseIndex plus the entry count of data; for example, keys 10000 and 10001 with
        // baseIndex 10000 give 10002.
        int offset = data.size();
        List<EffectDataModel> modelList = new ArrayList<>();
        newModel.effectLayerId = offset + baseIndex + positionEpsilon;
        modelList.add(newModel);
        data.put(offset + baseIndex, modelList);
    }

    /**
     * 特效是否重叠
     *
     * @param source     被比较的特效
     * @param target     比较的特效
     */
    public static boolean rangesOverlap(EffectDataModel source, EffectDataModel target) {
        // Same half-open test as isOverlapping, without a startTime. A -1 source counts as clear
        // only when the target ends at or before its start. Example: source at 5000 with length -1
        // against [1000,3000) gives false. Against [4000,6000), it reaches the negative-length
        // rule and gives true.
        VeRange sourceVR = source.getDestVeRange();
        VeRange targetVR = target.getDestVeRange();

        //判断size=-1
        if (-1 == sourceVR.getLength() && targetVR.getPosition() + targetVR.getLength() <= sourceVR.getPosition()) {
            return false;
        }
        if (-1 == targetVR.getLength() && sourceVR.getPosition() + sourceVR.getLength() <= targetVR.getPosition()) {
            return false;
        }
        //size<0的视为重叠
        if (sourceVR.getLength() < 0 || targetVR.getLength() < 0) {
            return true;
        }
        if (sourceVR.getPosition() + sourceVR.getLength() > targetVR.getPosition() && targetVR.getPosition() + targetVR.getLength() > sourceVR.getPosition()) {
            return true;
        }
        return false;
    }

    /**
     * 添加item的模型
     *
     * @param model 要添加的特效模型
     * @param data  时间线的特效数据
     */
    public static void appendWithEffectOverlap(EffectDataModel model, Map<Integer, List<EffectDataModel>> data, int baseIndex) {
        // Same layer search and fallback as appendModel, but rangesOverlap decides overlap, so no
        // maxPos is involved.
        Map<Integer, List<EffectDataModel>> sectionMap = subMapFrom(data, baseIndex);
        for (Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet()) {
            List<EffectDataModel> modelList = entry.getValue();
            if (modelList == null || modelList.size() == 0) {
                // Position only; the model is not put into a missing or empty layer's list.
                model.effectLayerId = entry.getKey() + positionEpsilon;
                return;
            }
            float tempLayerId = baseIndex;
            boolean isOverlap = false;
            for (EffectDataModel clipDataModel : modelList) {

                isOverlap = rangesOverlap(model, clipDataModel);
                if (isOverlap) {
                    break;
                }

                if (clipDataModel.effectLayerId > tempLayerId) {
                    tempLayerId = clipDataModel.effectLayerId;
                }
            }

            if (isOverlap) {
                continue;
            }

            model.effectLayerId = tempLayerId + positionEpsilon;
            modelList.add(model);
            return;
        }
        int offset = data.size();
        List<EffectDataModel> modelList = new ArrayList<>();
        model.effectLayerId = offset + baseIndex + positionEpsilon;
        modelList.add(model);
        data.put(offset + baseIndex, modelList);
    }

    /**
     * @param data          在时间线上的位置存放是可能不连续的，这里只是求这些点中的最大值
     */
    public static float maxPosition(Map<Integer, List<EffectDataModel>> data, int baseIndex) {
        // Starting at baseIndex means the result is never below it: an empty map, or one whose
        // models all sit under baseIndex, returns baseIndex. Every key is scanned, including keys
        // below baseIndex, and null lists are skipped.
        float max = baseIndex;
        for (List<EffectDataModel> clipDMS : data.values()) {
            if (clipDMS == null) {
                continue;
            }
            for (EffectDataModel tempClipDM : clipDMS) {
                if (tempClipDM.effectLayerId > max) {
                    max = tempClipDM.effectLayerId;
                }
            }
        }
        return max;
    }


    /**
     * 时间线上的最大位置是否不超过 baseIndex + 1
     * @param model
     */
    public static boolean isWithinLimit(IQEWorkSpace model) {
        int baseIndex = selectLimit(false);
        // With baseIndex 10000, positions up to 10001.0 pass; a single 10001.001 anywhere in the
        // map gives false.
        if (EffectTimelineUtils.maxPosition(model.getEffectApi().getEffectGroups(), baseIndex) > baseIndex + 1) {
            return false;
        }
        return true;
    }

    /**
     * 时间线上是否有被标记的特效
     * @param data
     */
    public static boolean hasFlaggedModel(Map<Integer, List<EffectDataModel>> data) {
        boolean hasFlagged = false;
        if (data == null || data.size() == 0) {
            return hasFlagged;
        }

        // Returns at the first model with isLooping set; null lists and null models are passed
        // over.
        for (Map.Entry<Integer, List<EffectDataModel>> entry : data.entrySet()) {
            List<EffectDataModel> list = entry.getValue();
            int size = list == null ? 0 : list.size();
            for (int i = 0; i < size; i++) {
                EffectDataModel m = list.get(i);
                if (m != null && m.isLooping) {
                    hasFlagged = true;
                    return hasFlagged;

                }
            }
        }
        return hasFlagged;
    }

    /**
     * 移除第一个被标记的model
     * @param engine
     * @param data
     * @return 是否移除了model
     */
    public static boolean removeFirstFlagged(IQEWorkSpace engine, Map<Integer, List<EffectDataModel>> data) {
        if (engine == null || data == null || data.size() == 0) {
            return false;
        }
        // Unless the engine returns a group for argument 1, data is left untouched and the result
        // is false.
        if (engine.getEffectApi().getEffectsByGroup(1) == null) {
            return false;
        }

        int index = -1;
        // Only one model is removed: the first with isLooping set, in the map's iteration order
        // and then list order.
        for (Map.Entry<Integer, List<EffectDataModel>> entry : data.entrySet()) {
            List<EffectDataModel> list = entry.getValue();
            int size = list == null ? 0 : list.size();
            for (int i = 0; i < size; i++) {
                EffectDataModel m = list.get(i);
                if (m != null && m.isLooping) {
                    index = i;
                    // break follows at once, so the loop never continues over the shortened list.
                    list.remove(i);
                    break;
                }
            }
            if (index >= 0) {
                return true;
            }
        }

        return index >= 0;
    }

    /**
     * 特效是否重叠
     *
     * @param effectTime 位置的时间
     * @param seffect    被比较的特效
     * @param teffect    比较的特效
     */
    public static boolean isOverlappedForFusionTimeline(int effectTime, EffectDataModel seffect, EffectDataModel teffect) {

        VeRange sourceVR = seffect.getDestVeRange();
        VeRange targetVR = teffect.getDestVeRange();
        // For a -1 source, the result is false when effectTime is at or before the target's end,
        // or when the target ends 3000 or more before the source starts. For a -1 target, the
        // margin on the source's end is 300 instead, with the same effectTime check against the
        // source's start.
        boolean isOverlap = false;

        //判断size=-1
        if (-1 == sourceVR.getLength() && (effectTime <= targetVR.getPosition() + targetVR.getLength() ||
                targetVR.getPosition() + targetVR.getLength() + 3000 <= sourceVR.getPosition())) {
            return false;
        }
        //size-1的特效，可以跟效果有时间差
        if (-1 == targetVR.getLength() && (sourceVR.getPosition() + sourceVR.getLength() + 300 <= targetVR.getPosition() ||
                effectTime <= sourceVR.getPosition())) {
            return false;
        }

        //size<0的视为重叠
        if (sourceVR.getLength() < 0 || targetVR.getLength() < 0) {
            return true;
        }
        // The source's end is widened by 3000, so a target starting up to 3000 after the source
        // ends still counts. Example: source [0,1000) and a target at 3500 give 4000 > 3500, which
        // is true; a target at 4000 gives false.
        if (sourceVR.getPosition() + sourceVR.getLength() + 3000 > targetVR.getPosition() &&
                targetVR.getPosition() + targetVR.getLength() > sourceVR.getPosition()) {
            isOverlap = true;
        }
        return isOverlap;

    }

    /**
     * 两段特效的时间在时间线上的重叠情况
     *
     * @param seffect, 起始特效
     * @param teffect, 目标特效
     */
    public static boolean effectsOverlap(QEffect seffect, QEffect teffect) {
        // Property 4315 of each effect is cast to QRange. Element 0 is used as the start and
        // element 1 as the length in the same half-open test, so touching effects do not overlap.
        QRange sourceRange = (QRange) seffect.getProperty(4315);
        QRange targetRange = (QRange) teffect.getProperty(4315);

        int sourceStartTime = sourceRange.get(0);
        int sourceDuration = sourceRange.get(1);
        int targetStartTime = targetRange.get(0);
        int targetDuration = targetRange.get(1);

        if ((sourceStartTime + sourceDuration) > targetStartTime && (targetStartTime + targetDuration) > sourceStartTime) {
            return true;
        }

        return false;

    }

    /**
     * 添加item的模型
     *
     * @param newModel 要添加的特效模型
     * @param storyMap 时间线的特效Map
     */
    public static void placeNewModel(int maxPos, EffectDataModel newModel, Map<Integer, List<EffectDataModel>> storyMap, int baseIndex) {

        if ( newModel == null ) {
            return;
        }

        float limit = selectLimit(true);
        // This default stays when the method returns early, for a null or empty map or a model
        // without a range.
        newModel.effectLayerId = limit + positionEpsilon;

        if (storyMap == null || storyMap.size() == 0 || newModel.getDestVeRange() == null || storyMap.size() == 0) {
            return;

        }
        int insertPos = newModel.getDestVeRange().getPosition();
        float layerId = -1 ;
        float minPreLayerId = Integer.MAX_VALUE;

        // Every key is scanned in the map's own order, including keys below baseIndex. A layer
        // qualifies when its capped end is 0, as for a null or empty list, or falls at or before
        // the new model's start. minPreLayerId keeps the lowest qualifying layer plus epsilon.
        for ( Map.Entry<Integer, List<EffectDataModel>> entry : storyMap.entrySet() ) {
            List<EffectDataModel> models = entry.getValue();

            int preEnd = maxPropertyValue(maxPos, models);

            if ( preEnd == 0 || preEnd <= insertPos ) {
                // For a null or empty list, findPositionByValue returns limit, so that layer
                // contributes maxIndex + epsilon. Example: ends 800 and 1500 with insertPos 2000
                // qualify, and the layer of the first model ending at 1500 is taken.
                layerId = findPositionByValue(models, maxPos, preEnd, limit);
                minPreLayerId = Math.min(minPreLayerId,layerId + positionEpsilon);
                continue ;
            }
        }
        int second = maxKey(storyMap, baseIndex);
        // The int is widened to the same float minPreLayerId started as, so equality means no
        // layer qualified.
        if ( minPreLayerId == Integer.MAX_VALUE ) {
            newModel.effectLayerId = findGapPosition(storyMap, second, baseIndex, false);
        } else {
            // The cast drops the fractional part, so the qualifying layer's key becomes the upper
            // bound. With isInsert true, the result is a gap below that key or the key plus
            // epsilon.
            newModel.effectLayerId = findGapPosition(storyMap, (int)minPreLayerId, baseIndex, true);
        }
    }

    /**
     * maxIndex for true, baseIndex for false, both read from the static fields.
     */
    public static int selectLimit(boolean isCreateEffectTimeLine) {
        return isCreateEffectTimeLine ? maxIndex : baseIndex;
    }

    /**
     * 返回不小于baseIndex的最大KEY
     * @param storyMap
     * @param baseIndex
     */
    public static int maxKey(Map<Integer, List<EffectDataModel>> storyMap, int baseIndex) {
        // The parameter doubles as the running maximum, so a map with no key above baseIndex
        // returns baseIndex unchanged.
        for ( Integer key : storyMap.keySet() ) {
            if ( key > baseIndex ) {
                baseIndex = key ;
            }
        }
        return baseIndex;
    }

    /**
     * 返回集合中特效结束位置（不超过 maxPos）的最大值
     * @param maxPos
     * @param models
     */
    public static int maxPropertyValue(int maxPos, List<EffectDataModel> models) {
        if ( models == null ) {
            return 0;
        }

        if ( models.size() == 0 ) {
            return 0;
        }

        // Starting at 0 means null entries, entries without a range and ends at or below 0 leave
        // the result at 0. Example: ends 800 and 1500 with maxPos 1200 give 1200.
        int value = 0 ;

        for ( EffectDataModel m : models ) {
            if ( m == null || m.getDestVeRange() == null ) {
                continue ;
            }

            if ( Math.min(m.getDestVeRange().getEndPosition(), maxPos) > value ) {
                value = Math.min(m.getDestVeRange().getEndPosition(), maxPos) ;
            }
        }
        return value;
    }

    /**
     * Returns the layer of the first model in list order whose end, capped at maxPos, equals value; otherwise
     * limit.
     */
    public static float findPositionByValue(List<EffectDataModel> models, int maxPos, int value, float limit) {
        if ( models == null ) {
            return limit ;
        }

        for ( EffectDataModel m : models ) {
            if ( m == null || m.getDestVeRange() == null ) {
                continue ;
            }
            // Uses the same cap as maxPropertyValue, so a nonzero value from that method for the
            // same list and maxPos always matches a model.
            if ( Math.min(m.getDestVeRange().getEndPosition(), maxPos) == value ) {
                return m.effectLayerId ;
            }
        }
        return limit;
    }

    /**
     * Searches upward from baseIndex for the first key absent from the map. It checks at most
     * storyMap.size() keys, and only keys below greaterThanSecond.
     */
    public static float findGapPosition(Map<Integer, List<EffectDataModel>> storyMap, int greaterThanSecond, int baseIndex, boolean isInsert) {
        float gapLayerId = baseIndex;
        int len = storyMap.size();
        int index = 0;
        boolean has = false;
        // Example: keys 10000, 10001 and 10003 with bound 10003 find 10002 missing and return
        // 10002.001.
        float layerId = baseIndex;
        //从baseIndex开始向上找第一个空层
        while ( layerId < greaterThanSecond && index != len ) {
            if ( !storyMap.containsKey((int)layerId) ) {
                has = true;
                gapLayerId = layerId;
                break;
            }
            index++;
            layerId++;
        }

        // Example: keys 10000 and 10001 with bound 10001 find no gap. If the highest position is
        // 10001.004 and isInsert is false, the result is about 10002.005; otherwise it is
        // 10001.001.
        float lastLayerId = maxPosition(storyMap, baseIndex);

        if ( !has && (int)lastLayerId == greaterThanSecond && !isInsert ) {
            return lastLayerId + 1 + positionEpsilon;
        }
        if ( has ) {
            return gapLayerId + positionEpsilon;
        }
        return greaterThanSecond + positionEpsilon;
    }

    /**
     * Models are grouped by floor(effectLayerId). Each value is the model's index in its source
     * list, kept in insertion order.
     */
    public static Map<Integer, LinkedHashMap<EffectDataModel, Integer>> buildPositionIndex(HashMap<Integer, List<EffectDataModel>> storyMap) {
        Map<Integer, LinkedHashMap<EffectDataModel, Integer>> map = new HashMap<>();
        for ( Map.Entry<Integer, List<EffectDataModel>> entry : storyMap.entrySet() ) {
            List<EffectDataModel> models = entry.getValue();
            int size = models.size();

            int positionKey = entry.getKey();
            for (int j = 0; j < size; j++) {
                EffectDataModel effectDataModel = models.get(j);

                // The grouping key is the model's own floor, not the source key. So models moved
                // by shiftOverlapping or shiftAllBack land under their new layer but keep their
                // index in the old list.
                int layerId = (int)Math.floor(effectDataModel.effectLayerId);

                LinkedHashMap<EffectDataModel, Integer> lhm = map.get(layerId);

                if ( lhm == null ) {
                    lhm = new LinkedHashMap<>();
                    IndexHolder holder = new IndexHolder(positionKey, layerId);
                    lhm.put(effectDataModel, j);
                    map.put(layerId, lhm);
                } else {
                    lhm.put(effectDataModel, j);
                }
            }
        }
        return map ;
    }

    public static Map<Integer, List<EffectDataModel>> groupByPosition(List<EffectDataModel> effectList,  Map<Integer, List<EffectDataModel>> map) {
        if ( map == null ) {
            map = new HashMap<>();
        }
        // Models are appended to any list already under their key, so the passed map is changed in
        // place and returned; nothing is removed or checked for duplicates.
        for ( EffectDataModel m : effectList ) {
            int key = (int)Math.floor(m.effectLayerId);
            List<EffectDataModel> values = map.get(key);
            if ( values == null ) {
                values = new ArrayList<>();
                values.add(m);
                map.put(key, values);
            } else {
                values.add(m);
            }
        }
        return map;
    }

    /**
     * Returns one entry per integer key from startIndex up to the floor of the highest position, in
     * ascending order, including keys absent from data, which map to null. Callers treat a null or
     * empty list as a free layer. Example: keys 10000 and 10002, highest effectLayerId 10002.003
     * gives 10000, 10001 (null), 10002.
     */
    public static LinkedHashMap<Integer, List<EffectDataModel>> subMapFrom(Map<Integer, List<EffectDataModel>> data, int startIndex) {
        LinkedHashMap<Integer, List<EffectDataModel>> map = new LinkedHashMap<>();
        // maxPosition never returns less than startIndex, so the result always holds at least the
        // startIndex key. Values are the same list objects as in data, so adding to them changes
        // data.
        int maxPos = (int) Math.floor(EffectTimelineUtils.maxPosition(data, startIndex));
        //包括
        for (int i = startIndex; i <= maxPos; i++) {
            List<EffectDataModel> modelList = data.get(i);
            map.put(i, modelList);
        }
        return map;
    }

    /**
     * preLayerId is reset for each layer, so the result is one epsilon above the highest
     * effectLayerId in the first free layer. If every layer overlaps, the result is baseIndex +
     * storyMap.size() + epsilon.
     */
    public static float findFreePosition(EffectDataModel model, Map<Integer, List<EffectDataModel>> storyMap, int baseIndex) {
        Map<Integer, List<EffectDataModel>> sectionMap = subMapFrom(storyMap, baseIndex);
        float preLayerId = baseIndex;
        for ( Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet() ) {
            int key = entry.getKey();
            List<EffectDataModel> effects  = entry.getValue();
            preLayerId = baseIndex;
            if ( effects == null || effects.size() == 0 ) {
                return (float) key + positionEpsilon;
            }

            //这层特效是不是跟当前model产生重叠了
            boolean hasSame = false;
            // Entries sharing the model's getUniqueId() are left out of both the overlap test and
            // the maximum.
            for ( EffectDataModel m : effects ) {
                //在同一个layerId下找到了跟传进来的效果一样的ID
                if ( model.getUniqueId().equals(m.getUniqueId()) ) {
                    continue;
                }
                if ( rangesOverlap(model, m) ) {
                    //重叠了
                    hasSame = true;
                    break;
                }
                //找最大的layerId
                if ( m.effectLayerId > preLayerId ) {
                    preLayerId = m.effectLayerId;
                }
            }

            if ( hasSame ) {
                continue;
            }
            return preLayerId + positionEpsilon;
        }
        return baseIndex + storyMap.size() + positionEpsilon;
    }

    public static VeRange computeFreeRange(EffectDataModel model, List<EffectDataModel> effects, int baseRange) {
        // Only models on the model's layer, by floor, bound the range; models that overlap the
        // model's own range set neither bound.
        List<EffectDataModel> destModels = modelsAtPosition(effects, model.effectLayerId);

        int max = baseRange;
        // Example: model [1000,1500) with neighbours [0,800) and [2000,2500) and baseRange 10000
        // gives min 800 and max 2000, so the result is position 800, length 1200. With no
        // neighbours the result is (0, baseRange).
        int min = 0;

        VeRange m = model.getDestVeRange();
        for ( EffectDataModel test : destModels ) {
            if ( test == null ) {
                continue;
            }
            VeRange tV = test.getDestVeRange();
            //test在model左侧，取其结束位置作为左边界
            if ( tV.getPosition() + tV.getLength() <= m.getPosition()) {
                if ( tV.getPosition() + tV.getLength() >= min ) {
                    min = tV.getPosition() + tV.getLength();
                }
                continue;
            }
            //test在model右侧，取其开始位置作为右边界
            if ( tV.getPosition() >= m.getPosition() + m.getLength() && tV.getPosition() <= max ) {
                max = tV.getPosition();
            }
        }
        return new VeRange(min, max - min);
    }

    public static List<EffectDataModel> modelsAtPosition(List<EffectDataModel> models, float layerId) {
        List<EffectDataModel> newModels = new ArrayList<>();
        // Membership is by floor, so 10002.9 and 10002.001 share layer 10002; null entries are
        // dropped.
        int layerIdInt = (int)Math.floor(layerId);
        for ( EffectDataModel model : models ) {
            if ( model == null ) {
                continue ;
            }

            if ( layerIdInt == (int)Math.floor(model.effectLayerId) ) {
                newModels.add(model);
            }
        }
        return newModels;
    }

    /**
     * Key 4100 is read as a Float and treated as 0 when null. Layers come in the map's own
     * iteration order, not by key, and null lists are skipped rather than taken. If nothing fits,
     * the new key is the first free key from the static baseIndex plus the map size.
     */
    public static void placeEffect(QEffect qEffect, Map<Integer, List<QEffect>> projectEffectQEffectMap) {
        if ( projectEffectQEffectMap == null ) {
            return ;
        }
        for ( Map.Entry<Integer, List<QEffect>> entry : projectEffectQEffectMap.entrySet() ) {
            // Starting from the key means an empty list places the effect at key + epsilon. A
            // layer whose 4100 values all fall below its key also yields key + epsilon.
            float preLayerId = entry.getKey();
            List<QEffect> effects  = entry.getValue();
            if ( effects == null ) {
                continue;
            }

            //这层特效是不是跟当前特效产生重叠了
            boolean hasSame = false;
            for ( QEffect m : effects ) {

                if ( effectsOverlap(m, qEffect) ) {
                    hasSame = true;
                    break;
                }

                Object curLayerObject = m.getProperty(4100);
                float curLayerId = (curLayerObject == null) ? 0 : (Float)curLayerObject ;

                //找最大的layerId
                if ( curLayerId > preLayerId ) {
                    preLayerId = curLayerId;
                }
            }

            if ( !hasSame ) {
                qEffect.setProperty(4100, preLayerId + positionEpsilon);
                // The effect joins that layer's list held by the map.
                effects.add(qEffect);
                return ;
            }
        }
        int offset = projectEffectQEffectMap.size();
        // Example with baseIndex 10000: keys 10000 and 10002 give offset 2, key 10002 is taken, so
        // the effect goes to new key 10003.
        while ( projectEffectQEffectMap.containsKey(baseIndex + offset) ) {
            offset++;
        }
        float newLayerId = baseIndex + offset + positionEpsilon;

        List<QEffect> qEffects = new ArrayList<>();
        qEffect.setProperty(4100, newLayerId);
        qEffects.add(qEffect);
        projectEffectQEffectMap.put(baseIndex + offset, qEffects);
    }

    /**
     * newModel.effectLayerId is set above the highest position before the null checks, so an early
     * return keeps that value. Only the layer at the floor of that position is examined.
     */
    public static void resolveOverlapPosition(int max, EffectDataModel newModel, Map<Integer, List<EffectDataModel>> packageEffect, int baseIndex) {
        if (newModel == null ) {
            return ;
        }

        // Searches all keys from baseIndex; the floor of this maximum picks the one layer examined
        // below.
        float otherLayerId = EffectTimelineUtils.maxPosition(packageEffect, baseIndex );

        int floatIndex = (int) Math.floor(otherLayerId);

        newModel.effectLayerId = otherLayerId + positionEpsilon;

        if (packageEffect == null || packageEffect.size() == 0 || newModel.getDestVeRange() == null || packageEffect.size() == 0) {
            return;
        }

        List<EffectDataModel> oEffects = packageEffect.get(floatIndex);
        VeRange nVeRange = null;
        if ( oEffects == null || oEffects.size() == 0 ) {
            return;
        } else {
            for (EffectDataModel oEffect : oEffects) {
                // A null entry or missing range stops the scan and keeps the top-position default.
                if (oEffect == null || oEffect.getDestVeRange() == null) {
                    return;
                }

                // An entry of length -1 sends the model one layer above that entry, without an
                // overlap test.
                VeRange oVeRange = oEffect.getDestVeRange();
                //长度为-1时直接放到上一层
                if (oVeRange.getLength() == -1 ) {
                    newModel.effectLayerId = (int)Math .floor( oEffect.effectLayerId) + 1 + positionEpsilon;
                    return ;
                }
                if (  nVeRange == null ) {
                    nVeRange = newModel.getDestVeRange();
                }
                boolean isOverlap = EffectTimelineUtils.isOverlapping(max, newModel, oEffect);
                // Only entries that start before the new model's end and do not overlap are passed
                // over. Any other entry, including one starting after the new model ends, moves it
                // to floor(entry.effectLayerId)+1. Example: new range [0,1000) and entry at 2000
                // moves it up.
                if ( oVeRange.getPosition() < nVeRange.getPosition() + nVeRange.getLength() && !isOverlap ) {
                    continue;
                }
                newModel.effectLayerId = (int)Math .floor( oEffect.effectLayerId) + 1 + positionEpsilon;
                return ;
            }
        }
    }

    /**
     * 重叠的时候处理 需要给到时间线重叠,并移除特效
     * @param newModel
     * @param store
     */
    public static void relocateOverlapping(EffectDataModel newModel, Map<Integer, List<EffectDataModel>> store, int baseIndex) {
        // Only the layer at the floor of the model's position is searched; if it is absent,
        // nothing changes.
        int index = (int) Math.floor(newModel.effectLayerId);
        EffectDataModel overlappingEffect = null;
        boolean overlap = false;
        List<EffectDataModel> packageEffect = store.get(index);
        if ( packageEffect == null ) {
            return ;
        }
        // Entries sharing the model's id are skipped; the loop keeps the first other entry whose
        // range overlaps by rangesOverlap, so at most one entry is removed.
        for (EffectDataModel pEffect : packageEffect) {

            if (newModel.getUniqueId().equals(pEffect.getUniqueId())) {
                continue;
            }
            overlap =  EffectTimelineUtils.rangesOverlap(newModel, pEffect);
            if (overlap) {
                overlappingEffect =  pEffect;
                break;
            }

        }
        if (overlap) {
            //重叠，旧的移除，新的添加到其他位置
            packageEffect.remove(overlappingEffect);
            // The old entry leaves its layer before the search. appendWithEffectOverlap then sets
            // the model's position, and it may add the model to a list or a new key of store.
            EffectTimelineUtils.appendWithEffectOverlap(newModel, store, baseIndex);
        }
    }

    /**
     * First tries the model's current layer, skipping entries with the same getUniqueId(). It then
     * scans layers from baseIndex without that skip. Only the empty-layer branch writes
     * model.effectLayerId; the other branches just return a value.
     */
    public static float placeInFreeSlot( int max, EffectDataModel model, Map<Integer, List<EffectDataModel>> map, int baseIndex ){
        if ( model == null ) {
            return baseIndex ;
        }

        Map<Integer, List<EffectDataModel>> sectionMap = subMapFrom(map, baseIndex);

        // The int cast truncates, matching floor for the positive positions used here. An absent
        // layer, or one outside the sub-map, gives null and goes straight to the full scan.
        List<EffectDataModel> effectList  = sectionMap.get((int)model.effectLayerId);
        //说明当前要放的位置的层级存在模型
        if ( effectList != null )  {
            float minDestLayerId =  model.effectLayerId;
            //这层特效是不是跟当前model产生重叠了
            boolean hasSame = false;
            for ( EffectDataModel m : effectList ) {
                // For a same-id entry hasSame keeps its previous value, which is false because any
                // true breaks the loop. minDestLayerId starts at the model's own position and
                // counts same-id entries. Example: model 10001.002 beside 10001.001 and 10001.004,
                // none overlapping, returns 10001.005.
                if ( !model.getUniqueId().equals(m.getUniqueId()) ) {
                    hasSame = EffectTimelineUtils.isOverlapping(max, model, m);
                }
                if ( hasSame ) {
                    break;
                }
                //找最大的layerId
                if ( m.effectLayerId > minDestLayerId ) {
                    minDestLayerId = m.effectLayerId;
                }
            }
            //不重叠则放在本层
            if ( !hasSame ) {
                return minDestLayerId + positionEpsilon;
            }
        }

        for ( Map.Entry<Integer, List<EffectDataModel>> entry : sectionMap.entrySet() ) {
            int key = entry.getKey();
            List<EffectDataModel> effects  = entry.getValue();
            // Restarts at baseIndex for each layer, so a non-overlapping layer returns its highest
            // entry plus epsilon.
            float preLayerId = baseIndex;

            if ( effects == null || effects.size() == 0 ) {
                model.effectLayerId = (float) key + positionEpsilon;
                return model.effectLayerId;
            }

            //这层特效是不是跟当前model产生重叠了
            boolean hasSame = false;
            for ( EffectDataModel m : effects ) {
                hasSame = EffectTimelineUtils.isOverlapping(max, model, m );

                if ( hasSame ) {
                    break;
                }
                //找最大的layerId
                if ( m.effectLayerId > preLayerId ) {
                    preLayerId = m.effectLayerId;
                }
            }

            if ( hasSame ) {
                continue;
            }

            return preLayerId + positionEpsilon;
        }


        // Reached when every layer overlaps; the value uses the entry count of the full map, not
        // of the sub-map.
        return baseIndex + map.size() + positionEpsilon;
    }



}
