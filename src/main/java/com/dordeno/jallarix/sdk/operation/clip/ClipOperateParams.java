package com.dordeno.jallarix.sdk.operation.clip;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.List;

import app.effect.model.EffectSegment;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import jallarix.engine.clip.QClip;

/**
 * New positions for the storyboard's clips, index-aligned with their models: entry k is clip k.
 * apply writes each new position into the clip's transform (group -10) and its model; the old
 * positions are kept for the way back.
 */
public class ClipOperateParams {

    public enum Type {
        FILL
    }

    public final List<ClipModelV2> clips;
    public final List<EffectPosInfo> newPositions;
    public final List<EffectPosInfo> oldPositions;
    public final Type type;

    public ClipOperateParams(List<ClipModelV2> clips, List<EffectPosInfo> newPositions, List<EffectPosInfo> oldPositions, Type type) {
        this.clips = clips;
        this.newPositions = newPositions;
        this.oldPositions = oldPositions;
        this.type = type;
    }

    /** False when a clip or its transform cannot be written; clips before it keep their new position. */
    public boolean apply(IEngine engine) {
        for (int k = 0; k < clips.size() && k < newPositions.size(); k++) {
            ClipModelV2 model = clips.get(k);
            QClip clip = StoryboardClips.getClip(engine.getStoryboard(), k);
            EffectSegment[] params = model.getParams();
            if (clip == null || params == null) {
                return false;
            }
            newPositions.get(k).writeClip(params);
            model.setParams(params);
            if (ClipUtilsKt.setEffectProperties(clip, -10, params) != 0) {
                return false;
            }
        }
        return true;
    }
}
