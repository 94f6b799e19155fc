package com.dordeno.mobile.engine.work.operate;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.clip.LayerInfo;

/**
 * Base of the clip operations: each names its operation type (and work type) for the worker's
 * listeners.
 */
public abstract class BaseClipOperate extends BaseOperate {
    /**
     * Transitions (LayerInfo) written by the operation, keyed by clip unique id or theme name.
     */
    public HashMap<String, LayerInfo> transitionMap = new HashMap<>();

    /**
     * Effects the operation moved or changed along with the clips.
     */
    public List<EffectDataModel> modifyEffects = new ArrayList<>();

    public List<EffectDataModel> updatedEffects = new ArrayList<>();

    public List<EffectDataModel> removedEffects = new ArrayList<>();

    public int getOperateType() {
        return 0;
    }

    public int getWorkType() {
        return getOperateType();
    }

    public int getOperateId() {
        return getOperateType();
    }

    /**
     * True once restore has run (the operation is undone), or before it ran at all.
     */
    public boolean isUndo() {
        return !isBusy();
    }

    public HashMap<String, LayerInfo> getTransitionMap() {
        return transitionMap;
    }

    public List<EffectDataModel> getModifyEffectList() {
        return modifyEffects;
    }
}
