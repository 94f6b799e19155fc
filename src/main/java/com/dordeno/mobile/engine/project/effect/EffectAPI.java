/*
 * Declares queries and edits for a workspace's effects, each held as an EffectDataModel and
 * addressed by integer layer and group ids. Effects come back as flat lists, per-layer or
 * per-group lists, or integer-keyed maps, while positions and masks come back as EffectPosInfo and
 * EffectMaskInfo. Point-based adds and updates return nothing and report only through an
 * EffectDataModelCallback. Like ClipAPI, it also extends EngineRefreshDataListener.
 */
package com.dordeno.mobile.engine.project.effect;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.EngineRefreshDataListener;

import java.util.List;
import java.util.Map;

import jallarix.engine.base.QTransformInfo;

public interface EffectAPI extends EngineRefreshDataListener {
    /**
     * Varargs: any number of layer ids may be passed, and with none the method receives an empty
     * array.
     */
    List<EffectDataModel> getEffectsByType(int... layers);

    List<EffectDataModel> getAllEffects();

    int getEffectIndex(int startTime, int endTime, int type);

    List<EffectDataModel> getVisibleEffects();

    /**
     * SparseArray is the Android int-keyed map, so the int keys stay unboxed.
     */
    SparseArray<List<EffectDataModel>> getAll();

    /**
     * Returns void, so the resulting model is available only through the callback.
     */
    void addEffectAtPoint(Point startPoint, int pointIndex, VeMSize outSize, EffectDataModelCallback callback);

    QTransformInfo getTransformInfo(EffectDataModel model);

    EffectPosInfo getEffectPosAt(int index, int layer);

    List<EffectDataModel> getEffectsByLayer(int layerId);

    EffectDataModel getEffectAt(int index, int layer);

    EffectPosInfo getEffectPos(int layerId, int clipId, EffectDataModel effectDataModel, int index, EffectInfoGetCallback getCallback);

    EffectMaskInfo getEffectMask(int layerId, int clipId, int projectIndex);

    List<EffectDataModel> getEffectsByGroup(int groupId);

    /**
     * Also void, so any result can reach the caller only through the callback.
     */
    void updateEffectAtPoint(Point oldPoint, int effectIndex, VeMSize outSize, EffectDataModelCallback callback);

    int getEffectIndexByName(int index, String schemeStr);

    Map<Integer, List<EffectDataModel>> getEffectMap();

    List<EffectDataModel> getEffectsInRange(int layerId, int groupId);

    EffectPosInfo getEffectPosInfo(int layerId, int clipId, EffectDataModel effectDataModel, int index, EffectInfoGetCallback getCallback);

    Map<Integer, List<EffectDataModel>> getEffectGroups();

    EffectDataModel findEffect(String uuid, int layerId);

    List<EffectDataModel> getEffectList();

    boolean isEffectEmpty();

    EffectPosInfo getEffectPosWithRange(int x, int y, int width, EffectDataModel effectDataModel, int index, EffectInfoGetCallback getCallback);

    void clearEffects();

    int getEffectIndexAt(int position, int layerId, int s);

    int getEffectIndexByPath(String path, int layerId);

    int insertEffect(EffectDataModel effect, PointF effectSize, VeMSize expectSize, int effectIndex);

    EffectPosInfo getEffectPosByModel(int x, int y, EffectDataModel effectDataModel);

    void refreshEffects();
}
