/*
 * Keeps an in-memory cache of the storyboard's effects, grouped by integer type, and answers
 * lookups, position queries and touch hit tests from it. refreshEffects rebuilds the whole cache
 * from EffectDao for a fixed set of types, and onRefreshData patches single type lists after each
 * successful operation. Most engine calls first turn a model into a storyboard index, which is its
 * position in its type list, and then pass that index to EffectDao. Hit tests combine the cached
 * positions with rotated-rectangle checks. For keyframed effects off the main thread the position
 * arrives later through EffectInfoGetter, so the touch methods report through callbacks. The main
 * and secondary grouped maps are rebuilt from the cache each time they are requested.
 */
package com.dordeno.mobile.engine.project.effect;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.clip.ClipPosition;
import app.effect.model.KeyFrameRange;
import app.effect3.EffectDao;
import app.effect4.BubbleStyleUtil;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.StoryboardUtils;
import app.media.ShaderUniforms;
import app.media3.RectUtil;
import app.util.item.EffectTimelineUtils;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

/**
 * 特效API接口
 */
public class EffectAPIImpl implements EffectAPI {

    /**
     * Caches effect models per type so index lookups avoid querying the storyboard. A model's
     * position in its type list is passed to the storyboard as that effect's index, so each list
     * must keep the storyboard's order. Any operation that changes effects must reach onRefreshData
     * or refreshEffects, or later index lookups go wrong.
     */
    public IEngine engine;
    // 缓存所有的特效 - 按类型分组
    public SparseArray<List<EffectDataModel>> modelsByType = new SparseArray<>();
    // 主要层级特效
    public Map<Integer, List<EffectDataModel>> mainEffectMap = new ConcurrentHashMap<>();
    // 次要轨道特效
    public Map<Integer, List<EffectDataModel>> subEffectMap = new ConcurrentHashMap<>();

    /**
     * 构造函数
     *
     * @param engine 引擎工作类
     */
    public EffectAPIImpl(IEngine engine) {
        this.engine = engine;
        // The cache is loaded as soon as the object exists, so the engine must already have a
        // storyboard. Every lookup below reads modelsByType and never queries the storyboard
        // lazily.
        refreshEffects();
    }

    @Override
    public List<EffectDataModel> getEffectsByType(int... types) {
        // Concatenates the cached lists in the order the types are given. Types that are missing
        // or empty add nothing, and a type passed twice adds its effects twice.
        List<EffectDataModel> effectsByGroup = new ArrayList<>();
        for (int type : types) {
            List<EffectDataModel> models = getEffectsByGroup(type);
            if (models != null && !models.isEmpty()) {
                effectsByGroup.addAll(models);
            }
        }

        return effectsByGroup;
    }

    @Override
    public EffectDataModel getEffectAt(int index, int type) {
        List<EffectDataModel> list = modelsByType.get(type);
        int size = null == list ? 0 : list.size();
        if (size <= 0) {
            return null;
        }
        // Because count equals i on every pass, this returns list.get(index) only when 0 <= index
        // < size, and null otherwise. For example, with size 3, index 2 gives the third model,
        // while index 3 or -1 gives null.
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (count++ == index) {
                return list.get(index);
            }
        }

        return null;
    }

    /**
     * 根据特效类型获取对应特效列表
     */
    @Override
    public synchronized List<EffectDataModel> getEffectsByGroup(int type) {
        // Returns the live cached list, not a copy, and null for any type that refreshEffects has
        // not loaded and onRefreshData has not created.
        return modelsByType.get(type);
    }

    @Override
    public QTransformInfo getTransformInfo(EffectDataModel effectDataModel) {
        // The model's position in its cached type list is the index the storyboard expects, so
        // this is only correct while the cache matches the storyboard order.
        int effectIndexByPath = getEffectIndexByPath(effectDataModel.getUniqueId(), effectDataModel.groupId);
        return EffectDao.getEffect3DTransform(engine.getStoryboard(), effectDataModel.groupId, effectIndexByPath);
    }

    @Override
    public void clearEffects() {
        // For each editable effect (types 8, 3, 40, 20, 50), this writes the attribute held by the
        // cached model back onto the matching storyboard effect, found by its cached index.
        for (EffectDataModel effectDataModel : getEditableEffects()) {
            int effectIndexByPath = this.getEffectIndexByPath(effectDataModel.getUniqueId(), effectDataModel.groupId);
            QEffect storyboardEffect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(),
                    effectDataModel.groupId, effectIndexByPath);
            ClipAttributeUtils.setEffectAttribute(effectDataModel.getEffectAttribute(), storyboardEffect);
        }
    }

    @Override
    public int getEffectIndex(int targetTime, int effectType, int trackIndex) {
        // Reads the key attribute that ShaderUniforms gives for audio gain at targetTime on the
        // given track. The value is scaled by 100 and truncated, so 0.456 becomes 45. Returns -1
        // when the engine has no key attribute there.
        KeyAttributeInfo keyFrameAttrInfo = EffectDao.getKeyAttribute(engine.getStoryboard(), effectType, targetTime,
                ShaderUniforms.INSTANCE.getAudioGain(), trackIndex);
        if (keyFrameAttrInfo != null) {
            return (int) (keyFrameAttrInfo.attrValue * 100.0);
        }
        return -1;
    }

    /**
     * 根据特效路径获取特效Index
     *
     * @param uniqueId 特效路径
     * @param type     特效类型
     * @return 特效Index
     */
    @Override
    public synchronized int getEffectIndexByPath(String uniqueId, int type) {
        // Returns the zero-based position of the first model whose unique id equals uniqueId, or
        // -1 when the type is not cached or nothing matches.
        List<EffectDataModel> effectList = modelsByType.get(type);
        if (effectList == null) {
            return -1;
        }
        int index = 0;
        for (EffectDataModel operator : effectList) {
            // Models with an empty id are skipped but still counted, so the returned index stays
            // aligned with the storyboard's order. For example, in [empty, "a"], "a" gets index 1.
            if (!TextUtils.isEmpty(operator.getUniqueId()) && operator.getUniqueId().equals(uniqueId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public int getEffectIndexByName(int effectType, String effectName) {
        List<EffectDataModel> effectList = modelsByType.get(effectType);
        // An empty name, an unloaded type or an empty list all give -1 before any search.
        if (TextUtils.isEmpty(effectName) || effectList == null || effectList.size() == 0) {
            return -1;
        }
        int size = effectList.size();
        for (int i = 0; i < size; i++) {
            EffectDataModel operator = effectList.get(i);
            // A null entry ends the search with -1, so a match that sits after a null entry is not
            // found.
            if (operator == null) {
                return -1;
            }
            if (effectName.equals(operator.getUniqueId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取当前所有的主要特效
     * 如果需要针对特定类型的特效列表,可以使用接口{@link #getEffectsByGroup(int)}获取
     */
    @Override
    public List<EffectDataModel> getAllEffects() {
        // Collects types 8, 20, 6, 3 and 40 in that order. Types missing from the cache are
        // skipped.
        List<EffectDataModel> allEffects = new ArrayList<>();

        //遍历所有需要的特效轨道,是否存在特效
        List<EffectDataModel> effects8 = modelsByType.get(8);
        if (effects8 != null) {
            allEffects.addAll(effects8);
        }

        List<EffectDataModel> effects20 = modelsByType.get(20);
        if (effects20 != null) {
            allEffects.addAll(effects20);
        }

        List<EffectDataModel> effects6 = modelsByType.get(6);
        if (effects6 != null) {
            allEffects.addAll(effects6);
        }

        List<EffectDataModel> effects3 = modelsByType.get(3);
        if (effects3 != null) {
            allEffects.addAll(effects3);
        }

        List<EffectDataModel> effects40 = modelsByType.get(40);
        if (effects40 != null) {
            allEffects.addAll(effects40);
        }

        return allEffects;
    }

    /**
     * 获取指定类型中带关键帧的特效列表
     *
     * @param layerType 特效类型
     * @return 特效列表
     */
    @Override
    public List<EffectDataModel> getEffectsByLayer(int layerType) {
        List<EffectDataModel> productList = new ArrayList<>();
        // The result holds only the models of this type whose keyFrames list is non-empty, in
        // cache order. The cached list for layerType is iterated directly, so the type must
        // already be loaded.
        List<EffectDataModel> allEffects = getEffectsByGroup(layerType);
        for (EffectDataModel operator : allEffects) {
            List<KeyFrameRange> keyFrames = operator.keyFrames;
            if (keyFrames != null && keyFrames.size() > 0) {
                productList.add(operator);
            }
        }
        return productList;
    }

    /**
     * 根据特效路径查找特效
     *
     * @param uniqueId 特效唯一ID
     * @param type     特效类型
     * @return 指定类型的特效
     */
    @Override
    public synchronized EffectDataModel findEffect(String uniqueId, int type) {
        // Linear scan of one type list. The first model whose unique id equals uniqueId wins.
        // Models with an empty id can never match, and a type that is not loaded gives null.
        List<EffectDataModel> effectList = modelsByType.get(type);
        if (effectList == null) {
            return null;
        }
        for (EffectDataModel operator : effectList) {
            if (TextUtils.isEmpty(operator.getUniqueId())) {
                continue;
            }
            if (operator.getUniqueId().equals(uniqueId)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * 获取可见特效的列表
     *
     * @return 可见特效的列表
     */
    @Override
    public List<EffectDataModel> getVisibleEffects() {
        // Uses the same types and order as getAllEffects, except that type 3 drops null entries
        // and speech subtitles.
        List<EffectDataModel> allEffects = new ArrayList<>();

        //************************** 可见特效 ***************************
        List<EffectDataModel> effects8 = modelsByType.get(8);
        if (effects8 != null) {
            allEffects.addAll(effects8);
        }

        List<EffectDataModel> effects20 = modelsByType.get(20);
        if (effects20 != null) {
            allEffects.addAll(effects20);
        }

        List<EffectDataModel> effects6 = modelsByType.get(6);
        if (effects6 != null) {
            allEffects.addAll(effects6);
        }

        List<EffectDataModel> effects3 = modelsByType.get(3);
        List<EffectDataModel> subtitleTempList = new ArrayList<>();
        if (effects3 != null) {
            for (EffectDataModel operator : effects3) {
                if (operator == null) {
                    continue;
                }
                // 去除语音字幕
                if (operator.getEffectAttribute().getSpeechModel().isSpeechSubtitle()) {
                    continue;
                }
                subtitleTempList.add(operator);
            }
            allEffects.addAll(subtitleTempList);
        }

        List<EffectDataModel> effects40 = modelsByType.get(40);
        if (effects40 != null) {
            allEffects.addAll(effects40);
        }

        return allEffects;
    }

    /**
     * 获取所有类型的特效列表
     *
     * @return 所有类型的特效的数组
     */
    @Override
    public synchronized SparseArray<List<EffectDataModel>> getAll() {
        // Returns the live cache, not a copy. It is rebuilt in place by refreshEffects and changed
        // by onRefreshData.
        return modelsByType;
    }

    /**
     * 主要特效列表对应的map
     *
     * @return 特效列表对应的map
     */
    @Override
    public synchronized Map<Integer, List<EffectDataModel>> getEffectGroups() {
        // The map is rebuilt from the cache on every call, so it reflects the latest onRefreshData.
        updateMainEffectMap();
        return mainEffectMap;
    }

    @Override
    public synchronized void refreshEffects() {
        // The cache is cleared before reloading, so any type list not reloaded below disappears
        // from getAll, and any list a caller obtained earlier is no longer the cached one.
        modelsByType.clear();

        // Each of the eleven types is fetched from the current storyboard and stored under its own
        // key. These are exactly the types read by the main map (8, 20, 6, 3, 40), by the
        // secondary map (1, 62, 11, 4, 52) and by getEditableEffects, which also reads 50.
        ArrayList<EffectDataModel> effects20 = EffectDao.getEffectList(engine.getStoryboard(), 20);
        modelsByType.put(20, effects20);

        ArrayList<EffectDataModel> effects3 = EffectDao.getEffectList(engine.getStoryboard(), 3);
        modelsByType.put(3, effects3);

        ArrayList<EffectDataModel> effects6 = EffectDao.getEffectList(engine.getStoryboard(), 6);
        modelsByType.put(6, effects6);

        ArrayList<EffectDataModel> effects8 = EffectDao.getEffectList(engine.getStoryboard(), 8);
        modelsByType.put(8, effects8);
        
        ArrayList<EffectDataModel> effects40 = EffectDao.getEffectList(engine.getStoryboard(), 40);
        modelsByType.put(40, effects40);

        ArrayList<EffectDataModel> effects50 = EffectDao.getEffectList(engine.getStoryboard(), 50);
        modelsByType.put(50, effects50);

        ArrayList<EffectDataModel> effects1 = EffectDao.getEffectList(engine.getStoryboard(), 1);
        modelsByType.put(1, effects1);

        ArrayList<EffectDataModel> effects62 = EffectDao.getEffectList(engine.getStoryboard(), 62);
        modelsByType.put(62, effects62);

        ArrayList<EffectDataModel> effects4 = EffectDao.getEffectList(engine.getStoryboard(), 4);
        modelsByType.put(4, effects4);

        ArrayList<EffectDataModel> effects11 = EffectDao.getEffectList(engine.getStoryboard(), 11);
        modelsByType.put(11, effects11);

        ArrayList<EffectDataModel> effects52 = EffectDao.getEffectList(engine.getStoryboard(), 52);
        modelsByType.put(52, effects52);

        // Debug log of the type 11 list: its size followed by its contents.
        Log.d("recordtList:", effects11.size() + effects11.toString());
    }

    /**
     * 根据一个具体的坐标位置获取对应的最上层特效
     *
     * @param currentPoint 当前坐标
     * @param currentTime  当前时间
     * @param screenSize   预览尺寸
     * @param callback     回调
     */
    @Override
    public void addEffectAtPoint(Point currentPoint, int currentTime, VeMSize screenSize, EffectDataModelCallback callback) {
        // Without a preview size no rectangle can be scaled, so the callback is answered with null
        // at once.
        if (screenSize == null) {
            callback.onResult(null);
            return;
        }

        //先获取所有的特效列表
        List<EffectDataModel> allEffects = getEditableEffects();
        //判断如果特效列表为空直接抛弃
        if (allEffects.isEmpty()) {
            callback.onResult(null);
            return;
        }

        // Single-element arrays let the lambdas below update the best hit, since captured locals
        // must be effectively final.
        final EffectDataModel[] targetEffect = {null};
        // The search starts at EffectTimelineUtils.baseIndex, so only an effect whose layer id is
        // above that value can be chosen.
        final float[] maxLayer = {EffectTimelineUtils.baseIndex};
        // A keyframed effect answers later, from the engine worker on the main thread.
        final AtomicInteger pending = new AtomicInteger(allEffects.size());
        // Every effect counts down pending exactly once, either in its check callback or in the
        // inactive branch. The final callback therefore fires once, when the counter reaches zero.
        for (int i = 0; i < allEffects.size(); i++) {
            EffectDataModel operator = allEffects.get(i);
            //判断当前时间是否在特效时间范围内
            if (isEffectActiveAt(operator, currentTime)) {
                checkPositionInRect(operator, currentPoint, screenSize, currentTime, isInside -> {
                    // Check callbacks may arrive on another thread, so reads and writes of the
                    // best layer and target are guarded by one lock.
                    synchronized (maxLayer) {
                        if (isInside) {
                            // The comparison is strict, so on equal layer ids the hit reported
                            // first is kept. For example, hits at layers 3 and 5 select the layer
                            // 5 effect.
                            if (operator.effectLayerId > maxLayer[0]) {
                                maxLayer[0] = operator.effectLayerId;
                                targetEffect[0] = operator;
                            }
                        }
                    }
                    // The result is delivered after the last effect is answered, so every active
                    // hit has been weighed by layer.
                    if (pending.decrementAndGet() == 0) {
                        callback.onResult(targetEffect[0]);
                    }
                });
            } else if (pending.decrementAndGet() == 0) {
                callback.onResult(targetEffect[0]);
            }
        }
    }

    @Override
    public void updateEffectAtPoint(Point currentPoint, int currentTime, VeMSize screenSize, EffectDataModelCallback callback) {
        // Finds the clip position at currentTime and continues only when its source index is
        // inside the engine's clip list.
        ClipPosition sclip = engine.getClipApi().getEffectByClipId(currentTime);
        if (sclip.sourceIndex < engine.getClipApi().getClipList().size()) {
            ClipModelV2 clipModel = (ClipModelV2) engine.getClipApi().getClipList().get(sclip.sourceIndex);
            // Only an end-film clip is searched. Its type 3 effects are built from the storyboard
            // clip at display size, not taken from the cache.
            if (clipModel != null && clipModel.isEndFilmClip()) {
                QClip clip = engine.getStoryboard().getClip(sclip.sourceIndex);
                List<EffectDataModel> effectStickerEffectList = EffectLookupUtils.getEffectModels(clip, 3, engine.getDisplaySize());
                if (effectStickerEffectList.size() > 0) {
                    // Only the first of these effects is hit-tested, and the callback receives
                    // that effect on a hit or null on a miss.
                    checkPositionInRect(effectStickerEffectList.get(0), currentPoint, screenSize, currentTime,
                            b -> dispatchFirstResult(callback, effectStickerEffectList, b));
                } else {
                    callback.onResult(null);
                }
            } else {
                callback.onResult(null);
            }
        } else {
            callback.onResult(null);
        }
    }

    /**
     * 获取带关键帧的特效列表
     *
     * @return 特效列表
     */
    @Override
    public List<EffectDataModel> getEffectList() {
        // Keyframed effects of types 3, 8, 40 and 20, concatenated in that order.
        List<EffectDataModel> keyFrameEffects = new ArrayList<>();
        keyFrameEffects.addAll(getEffectsByLayer(3));
        keyFrameEffects.addAll(getEffectsByLayer(8));
        keyFrameEffects.addAll(getEffectsByLayer(40));
        keyFrameEffects.addAll(getEffectsByLayer(20));
        return keyFrameEffects;
    }

    /**
     * 获取坐标所在的子区域下标
     *
     * @param effectDataModel 特效
     * @param touchPoint      当前坐标
     * @param screenSize      预览尺寸
     * @param currentTime     当前时间
     * @return 子区域下标，未命中时为0
     */
    @Override
    public int insertEffect(EffectDataModel effectDataModel, PointF touchPoint, VeMSize screenSize, int currentTime) {
        List<KeyFrameRange> keyFrames = effectDataModel.keyFrames;
        EffectPosInfo effectPosInfo;
        // A keyframed effect is located synchronously at currentTime relative to its start.
        // Otherwise the static position stored in the model's view state is used.
        if (keyFrames != null && keyFrames.size() != 0) {
            effectPosInfo = getEffectPosByModel(getEffectIndexByPath(effectDataModel.getUniqueId(), effectDataModel.groupId),
                    currentTime, effectDataModel);
        } else {
            effectPosInfo = effectDataModel.getScaleRotateViewState().mEffectPosInfo;
        }
        if (effectPosInfo != null) {
            List<RectF> subRects = effectPosInfo.subRects;
            if (subRects != null && subRects.size() != 0) {
                int count = effectPosInfo.subRects.size();
                // The touch point and the effect center are mapped through the same preview
                // transform, so they share one coordinate space.
                Point point = BubbleStyleUtil.transformPoint(new Point((int) touchPoint.x, (int) touchPoint.y),
                        screenSize.width, screenSize.height);
                Point center = BubbleStyleUtil.transformPoint(
                        new Point((int) effectPosInfo.getCenterX(), (int) effectPosInfo.getCenterY()),
                        screenSize.width, screenSize.height);
                // Rotating the touch point by the negative effect angle around the center undoes
                // the effect's rotation. The sub-areas can then be tested as upright rectangles.
                PointF rotatedPoint = PointRotateKt.rotatePoint(new PointF(point), new PointF(center),
                        -effectPosInfo.getZDegree(), true);
                for (int i = 0; i < count; i++) {
                    RectF subRect = effectPosInfo.subRects.get(i);
                    // 子区域以特效宽高的万分比表示
                    RectF rectF = new RectF();
                    // Sub-area edges are in ten-thousandths of the effect size. For example, left
                    // 100, width 400 and subRect.left 2500 give 100 + 0.25 * 400 = 200.
                    rectF.left = effectPosInfo.getLeft() + subRect.left * 1.0F / 10000.0F * effectPosInfo.getWidth();
                    rectF.right = effectPosInfo.getLeft() + subRect.right * 1.0F / 10000.0F * effectPosInfo.getWidth();
                    rectF.top = effectPosInfo.getTop() + subRect.top * 1.0F / 10000.0F * effectPosInfo.getHeight();
                    rectF.bottom = effectPosInfo.getTop() + subRect.bottom * 1.0F / 10000.0F * effectPosInfo.getHeight();
                    Rect rect = RectUtil.rectScaled(RectUtil.toRect(rectF), screenSize.width, screenSize.height);
                    // Angle 0 is passed because the point is already unrotated. The first sub-area
                    // that contains it wins, so overlapping sub-areas resolve to the lower index.
                    if (RectUtil.isPointInRotatedRect(new Point((int) rotatedPoint.x, (int) rotatedPoint.y), 0.0F, rect)) {
                        return i;
                    }
                }
            }
        }
        // A miss, a missing position or an effect without sub-areas all return 0, the same value
        // as a hit on the first sub-area.
        return 0;
    }

    /**
     * 判断当前特效的坐标和尺寸是否在指定位置
     *
     * @param operator            需要判断的特效
     * @param currentPoint        当前坐标
     * @param screenSize          当前预览尺寸
     * @param currentTime         当前位置
     * @param onCheckPositionBack 回调
     */
    public final void checkPositionInRect(EffectDataModel operator, Point currentPoint, VeMSize screenSize, int currentTime, OnCheckPositionBack onCheckPositionBack) {
        // A non-keyframed effect is answered synchronously from its stored position, and a missing
        // position counts as a miss.
        if (operator.keyFrames == null || operator.keyFrames.size() == 0) {
            EffectPosInfo effectPosInfo = operator.getScaleRotateViewState().mEffectPosInfo;
            onCheckPositionBack.onResult(effectPosInfo != null && isPointInPosition(effectPosInfo, currentPoint, screenSize));

        } else {
            // The storyboard index is taken from the cache, so a stale cache would query the wrong
            // effect's keyframes.
            int effectIndexByPath = getEffectIndexByPath(operator.getUniqueId(), operator.groupId);
            // Off the main thread this returns null and the anonymous callback answers later. On
            // the main thread the position is returned here and the answer comes from the direct
            // call below, so exactly one path reports.
            EffectPosInfo posInfo = getEffectPosInfo(effectIndexByPath, currentTime, operator, 0, new EffectInfoGetCallback() {
                @Override
                public void onResult(@Nullable EffectInfoResult effectInfoResult) {
                    // Any missing piece counts as a miss rather than an error, so callers always
                    // get one answer. The pair starts with the position at the effect's own time.
                    if (effectInfoResult == null || effectInfoResult.getPosPair() == null
                            || effectInfoResult.getPosPair().getStartPos() == null
                            || onCheckPositionBack == null || screenSize == null) {
                        if (onCheckPositionBack != null) {
                            onCheckPositionBack.onResult(Boolean.FALSE);
                        }
                        return;
                    }
                    onCheckPositionBack.onResult(isPointInPosition(effectInfoResult.getPosPair().getStartPos(), currentPoint, screenSize));
                }
            });
            // On the main thread the position is returned directly and the callback is not called.
            if (!EffectInfoGetter.isNotMainThread()) {
                onCheckPositionBack.onResult(posInfo != null && isPointInPosition(posInfo, currentPoint, screenSize));
            }
        }
    }

    /**
     * Whether the touch point lies in the position's rotated rectangle at the preview size. The
     * point goes through the same transform as the rectangle, so both are in one coordinate space
     * before the rotated test; a position with no rectangle is a miss.
     */
    private static boolean isPointInPosition(EffectPosInfo posInfo, Point currentPoint, VeMSize screenSize) {
        Rect viewRect = posInfo.getRectByDisplaySize(screenSize);
        return viewRect != null && RectUtil.isPointInRotatedRect(
                BubbleStyleUtil.transformPoint(currentPoint, screenSize.width, screenSize.height),
                posInfo.getZDegree(), viewRect);
    }

    /**
     * 判断当前时间是否为有效特效
     *
     * @param operator    特效
     * @param currentTime 当前时间
     * @return 是否为有效特效
     */
    public final boolean isEffectActiveAt(EffectDataModel operator, int currentTime) {
        // An effect with no destination range is treated as inactive at every time.
        VeRange destVeRange = operator.getDestVeRange();
        if (destVeRange != null) {
            return destVeRange.contains(currentTime);
        }
        return false;
    }


    /**
     * 获取编辑特效的列表
     *
     * @return 能够编辑的特效列表
     */
    public final synchronized List<EffectDataModel> getEditableEffects() {
        // The order is 8, 3, 40, 20, 50. The hit test in addEffectAtPoint walks this order, which
        // decides which effect is kept when synchronous hits have equal layers.
        List<EffectDataModel> effects = new ArrayList<>();
        List<EffectDataModel> effects8 = getEffectsByGroup(8);
        if (effects8 != null && effects8.size() > 0) {
            effects.addAll(effects8);
        }
        List<EffectDataModel> effects3 = getEffectsByGroup(3);
        if (effects3 != null && effects3.size() > 0) {
            effects.addAll(effects3);
        }
        List<EffectDataModel> effects40 = getEffectsByGroup(40);
        if (effects40 != null && effects40.size() > 0) {
            effects.addAll(effects40);
        }

        List<EffectDataModel> effects20 = getEffectsByGroup(20);
        if (effects20 != null && effects20.size() > 0) {
            effects.addAll(effects20);
        }

        List<EffectDataModel> effects50 = getEffectsByGroup(50);
        if (effects50 != null && effects50.size() > 0) {
            effects.addAll(effects50);
        }

        return effects;
    }

    /**
     * 更新主要特效层级的Map
     */
    public final synchronized void updateMainEffectMap() {
        // Clearing first keeps entries from an earlier grouping from surviving when
        // groupByPosition fills the map again.
        mainEffectMap.clear();
        List<EffectDataModel> allEffects = new ArrayList<>();
        //遍历所有需要的特效类型,是否存在特效
        List<EffectDataModel> effects8 = modelsByType.get(8);
        if (effects8 != null) {
            allEffects.addAll(effects8);
        }

        List<EffectDataModel> effects20 = modelsByType.get(20);
        if (effects20 != null) {
            allEffects.addAll(effects20);
        }

        List<EffectDataModel> effects6 = modelsByType.get(6);
        if (effects6 != null) {
            allEffects.addAll(effects6);
        }

        List<EffectDataModel> effects3 = modelsByType.get(3);
        if (effects3 != null) {
            allEffects.addAll(effects3);
        }

        List<EffectDataModel> effects40 = modelsByType.get(40);
        if (effects40 != null) {
            allEffects.addAll(effects40);
        }

        // The field is replaced by whatever map groupByPosition returns. A caller holding an
        // earlier result of getEffectGroups may therefore be holding a map that is no longer the
        // field.
        mainEffectMap = EffectTimelineUtils.groupByPosition(allEffects, mainEffectMap);
    }

    /**
     * 更新次要特效层级的Map
     */
    public final synchronized void updateSubEffectMap() {
        // Same rebuild as the main map, over types 1, 62, 11, 4 and 52.
        subEffectMap.clear();
        List<EffectDataModel> allEffects = new ArrayList<>();

        //遍历所有需要的特效类型,是否存在特效
        List<EffectDataModel> effects1 = modelsByType.get(1);
        if (effects1 != null) {
            allEffects.addAll(effects1);
        }

        List<EffectDataModel> effects62 = modelsByType.get(62);
        if (effects62 != null) {
            allEffects.addAll(effects62);
        }

        List<EffectDataModel> effects11 = modelsByType.get(11);
        if (effects11 != null) {
            allEffects.addAll(effects11);
        }

        List<EffectDataModel> effects4 = modelsByType.get(4);
        if (effects4 != null) {
            allEffects.addAll(effects4);
        }

        List<EffectDataModel> effects52 = modelsByType.get(52);
        if (effects52 != null) {
            allEffects.addAll(effects52);
        }

        // The returned map replaces the field, so callers should re-request it after changes
        // rather than keep a reference.
        subEffectMap = EffectTimelineUtils.groupByPosition(allEffects, subEffectMap);
    }

    /**
     * 次要轨道上特效列表对应的map
     *
     * @return 特效列表对应的map
     */
    @Override
    public Map<Integer, List<EffectDataModel>> getEffectMap() {
        // The rebuild runs under the instance lock through updateSubEffectMap, but the field is
        // read after the lock is released.
        updateSubEffectMap();
        return subEffectMap;
    }

    /**
     * 获得当前是否有任何的Effect
     *
     * @return 是否有任何特效
     */
    @Override
    public synchronized boolean isEffectEmpty() {
        // Returns true as soon as any of types 8, 20, 6, 3 or 40 holds at least one effect, and
        // false when all are missing or empty.
        List<EffectDataModel> effects8 = modelsByType.get(8);
        if (effects8 != null && effects8.size() > 0) {
            return true;
        }

        List<EffectDataModel> effects20 = modelsByType.get(20);
        if (effects20 != null && effects20.size() > 0) {
            return true;
        }

        List<EffectDataModel> effects6 = modelsByType.get(6);
        if (effects6 != null && effects6.size() > 0) {
            return true;
        }

        List<EffectDataModel> effects3 = modelsByType.get(3);
        if (effects3 != null && effects3.size() > 0) {
            return true;
        }

        List<EffectDataModel> effects40 = modelsByType.get(40);
        return effects40 != null && effects40.size() > 0;
    }

    @Override
    public List<EffectDataModel> getEffectsInRange(int clipIndex, int groupId) {
        // Reads the storyboard clip directly and bypasses the cache, so the returned list is not
        // kept in sync by onRefreshData.
        QClip clip = engine.getStoryboard().getClip(clipIndex);
        return EffectDao.getEffectList(engine.getStoryboard(), clip, groupId);
    }

    @Override
    public int getEffectIndexAt(int targetTime, int effectType, int trackIndex) {
        // Reads the sub-item key attribute for the strength uniform at targetTime and truncates it
        // to an int, for example 2.9 becomes 2. Returns -1 when there is none.
        KeyAttributeInfo keyFrameAttrInfo = EffectDao.getSubItemKeyAttribute(engine.getStoryboard(), effectType,
                targetTime, 0xf, ShaderUniforms.INSTANCE.getStrength(), trackIndex);
        if (keyFrameAttrInfo != null) {
            return (int) keyFrameAttrInfo.attrValue;
        }
        return -1;
    }

    @Override
    public synchronized void onRefreshData(BaseOperate operator) {
        // Failed operations leave the cache untouched, because the storyboard was not changed.
        if (!operator.isSucceeded()) {
            return;
        }
        List<BaseOperate.Modify> modifyList = operator.getModifyList();

        if (modifyList == null) {
            return;
        }

        // Modifies that are not EffectModify are ignored. The remaining ones are applied in list
        // order, so an add followed by a delete of the same id ends with no entry.
        for (BaseOperate.Modify modify : modifyList) {
            if (modify instanceof BaseOperate.EffectModify) {
                // A reload rebuilds every type from the storyboard, so the remaining modifies are
                // skipped by the break.
                if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD) {
                    Log.d("effect:", "handel ModifyType.MODIFY_TYPE_NEED_RELOAD");
                    refreshEffects();
                    break;
                } else {
                    BaseOperate.EffectModify effectModify = (BaseOperate.EffectModify) modify;
                    List<EffectDataModel> effectList = effectModify.effectList;
                    // Index 0 names no single type list and is handled as a full reload, which
                    // again ends the loop.
                    if (effectModify.index == 0) {
                        refreshEffects();
                        break;
                    }
                    if (effectList == null) {
                        continue;
                    }
                    // effectModify.index is the type key. A type not yet cached gets an empty
                    // list, so an add at position 0 can still land.
                    List<EffectDataModel> clipList = modelsByType.get(effectModify.index);
                    if (clipList == null) {
                        clipList = new ArrayList<>();
                        modelsByType.put(effectModify.index, clipList);
                    }
                    if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_ADD) {
                        Log.d("effect:", "handel ModifyType.MODIFY_TYPE_ADD");
                        // Positions outside 0 to size are dropped silently. For example, with [a,
                        // b], position 2 appends, position 1 gives [a, x, b] and position 3
                        // changes nothing.
                        if (effectModify.position >= 0 && effectModify.position <= clipList.size()) {
                            clipList.addAll(effectModify.position, effectModify.effectList);
                        }
                    } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_DEL) {
                        Log.d("effect:", "handel ModifyType.MODIFY_TYPE_DEL");
                        // Matches are gathered first and removed afterwards, because removing
                        // while iterating clipList would throw ConcurrentModificationException.
                        // Every entry sharing an id is removed.
                        List<EffectDataModel> deleteList = new ArrayList<>();
                        for (EffectDataModel operatorTemp : effectModify.effectList) {
                            for (EffectDataModel clipModel : clipList) {
                                if (clipModel.getUniqueId().equals(operatorTemp.getUniqueId())) {
                                    deleteList.add(clipModel);
                                }
                            }
                        }
                        clipList.removeAll(deleteList);
                    } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_UPDATE) {
                        Log.d("effect:", "handel ModifyType.MODIFY_TYPE_UPDATE");
                        for (EffectDataModel operatorTemp : effectModify.effectList) {
                            for (EffectDataModel clipModel : clipList) {
                                if (clipModel.getUniqueId().equals(operatorTemp.getUniqueId())) {
                                    // Updates copy into the cached instance rather than replacing
                                    // it, so references to that model held elsewhere see the new
                                    // values.
                                    clipModel.copyFrom(operatorTemp);
                                }
                            }
                        }
                    } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_ADD_MULTI) {
                        Log.d("effect:", "handel ModifyType.MODIFY_TYPE_ADD_MULTI");
                        if (effectModify.position >= 0 && effectModify.position <= clipList.size()) {
                            clipList.addAll(effectModify.position, effectModify.effectList);
                        }
                    } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_SPEECH) {
                        // Speech changes are applied through a full reload rather than a patch.
                        refreshEffects();
                        break;
                    } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_DEL_MULTI) {
                        Log.d("effect:", "handel ModifyType.MODIFY_TYPE_DEL");
                        List<EffectDataModel> deleteList = new ArrayList<>();
                        for (EffectDataModel operatorTemp : effectModify.effectList) {
                            for (EffectDataModel clipModel : clipList) {
                                if (clipModel.getUniqueId().equals(operatorTemp.getUniqueId())) {
                                    deleteList.add(clipModel);
                                }
                            }
                        }
                        clipList.removeAll(deleteList);
                    }
                }
            }
        }
    }

    @Override
    public EffectMaskInfo getEffectMask(int targetTime, int effectType, int effectIndex) {
        // Mask data is read straight from the storyboard at targetTime, using the caller's effect
        // index.
        return EffectDao.getMaskInfoKeyFrame(engine.getStoryboard(), effectType, targetTime, effectIndex);
    }

    @Override
    public EffectPosInfo getEffectPos(int effectIndex, int currentTime, EffectDataModel effectInfo, int timeIndex, EffectInfoGetCallback callback) {
        // A relative time of -1 leaves the query's subIndex at its default of -1.
        return getEffectPosWithRange(effectIndex, currentTime, -1, effectInfo, timeIndex, callback);
    }

    @Override
    public EffectPosInfo getEffectPosAt(int effectIndex, int groupId) {
        // Synchronous position read at the storyboard's preview size, with no time argument.
        return EffectDao.getEffectPosInfo(engine.getStoryboard(), effectIndex, groupId, StoryboardUtils.getPreviewSize(engine.getStoryboard()));
    }

    @Override
    public EffectPosInfo getEffectPosInfo(int effectIndex, int currentTime, EffectDataModel effectDataModel, int timeIndex, EffectInfoGetCallback callback) {
        if (effectDataModel == null) {
            return null;
        }
        // The time is made relative to the effect's start. For example, a start at 2000 and
        // currentTime 2500 give 500. The model must have a destination range.
        return getEffectPosWithRange(effectIndex, currentTime, currentTime - effectDataModel.getDestVeRange().getPosition(),
                effectDataModel, timeIndex, callback);
    }

    @Override
    public EffectPosInfo getEffectPosByModel(int effectIndex, int currentTime, EffectDataModel effectDataModel) {
        if (effectDataModel == null) {
            return null;
        }
        // Same relative-time rule as getEffectPosInfo, but always synchronous, so it can be used
        // where no callback path exists, as in insertEffect.
        int relativeTime = currentTime - effectDataModel.getDestVeRange().getPosition();
        return EffectDao.getEffectPosInfoByIndex(engine.getStoryboard(), effectDataModel.groupId, effectIndex, relativeTime);
    }

    @Override
    public EffectPosInfo getEffectPosWithRange(int effectIndex, int currentTime, int relativeTime, EffectDataModel effectDataModel, int timeIndex, EffectInfoGetCallback callback) {

        // 非主线程时异步请求位置信息
        if (EffectInfoGetter.isNotMainThread() && effectDataModel != null) {
            EffectInfoGetRequest infoRequest = new EffectInfoGetRequest(EffectInfoGetType.TYPE_POSITION_INFO, effectDataModel, new EffectInfoGetCallback() {
                @Override
                public void onResult(@Nullable EffectInfoResult effectInfoResult) {
                    callback.onResult(effectInfoResult);
                }
            });
            EffectQueryParams params = new EffectQueryParams();
            params.setEffectIndex(effectIndex);
            // A negative relative time, as sent by getEffectPos, keeps the default subIndex.
            if (relativeTime >= 0) {
                params.setSubIndex(relativeTime);
            }
            // Hidden entries are included only when the model has keyframes.
            params.setIncludeHidden(effectDataModel.hasKeyFrames());
            infoRequest.setPositionInfo(params);

            EffectInfoGetter.requestEffectInfo(infoRequest, engine);
            // Null here only means the answer will arrive through the callback.
            return null;
        }
        // The synchronous path uses only the index, group and preview size, so time and callback
        // play no part, and the callback is not invoked.
        return EffectDao.getEffectPosInfo(engine.getStoryboard(), effectIndex, effectDataModel.groupId, StoryboardUtils.getPreviewSize(engine.getStoryboard()));
    }

    public final List<EffectDataModel> cloneEffects(List<EffectDataModel> effectModels) {
        List<EffectDataModel> models = new ArrayList<>();
        // A null input is returned as null rather than as an empty list.
        if (effectModels == null) {
            return effectModels;
        }
        for (EffectDataModel model : effectModels) {
            if (model != null) {
                try {
                    models.add(model.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return models;
    }

    public interface OnCheckPositionBack {
        /**
         * Receives whether the touch point lies inside the effect. Every path in
         * checkPositionInRect passes a non-null value.
         */
        void onResult(Boolean isIn);
    }

    public static void dispatchFirstResult(EffectDataModelCallback callback, List<EffectDataModel> effectList, Boolean result) {
        // The boxed result is unboxed here, so it must not be null. On a hit the first listed
        // effect is reported, and otherwise null.
        if (result) {
            callback.onResult(effectList.get(0));
        } else {
            callback.onResult(null);
        }
    }

}
