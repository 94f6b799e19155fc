/*
 * Writes an effect's timing onto its engine QEffect, based on where the player's current time sits
 * relative to the effect's target clip. applyEffectTiming uses the engine's clip, effect and
 * player APIs to find the clip, its current index, the effect's index within its group and the
 * QEffect itself. It returns false at the first null or negative result. It then picks a time
 * value and a display order from the ProgressPosition and writes both as properties. True means
 * both writes returned 0.
 */
package app.effect4;

import android.text.TextUtils;

import com.dordeno.mobile.engine.editor.utils.ProgressPosition;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import jallarix.engine.clip.QEffect;

public final class EffectTimingHelper {
    @NotNull
    public static final EffectTimingHelper INSTANCE = new EffectTimingHelper();

    @JvmStatic
    public static final boolean applyEffectTiming(@Nullable IEngine engineApi, @Nullable EffectDataModel effect) {
        int calculateTime;
        if (effect == null) {
            return false;
        }
        if (engineApi == null) {
            return false;
        }
        if (engineApi.getPlayerApi() == null) {
            return false;
        }
        if (engineApi.getEffectApi() == null) {
            return false;
        }
        if (engineApi.getClipApi() == null) {
            return false;
        }
        if (effect.getDestVeRange() == null) {
            return false;
        }
        ClipModelV2 clipModel = engineApi.getClipApi().getClipModel(effect.getDestVeRange().getClipIndex());
        if (clipModel == null) {
            return false;
        }
        if (TextUtils.isEmpty(effect.getUniqueId())) {
            return false;
        }
        // The clip is looked up again by its unique id, so the index used below comes from the
        // clip's id rather than straight from the stored range.
        int clipIndex = engineApi.getClipApi().getClipIndexByFile(clipModel.getUniqueId());
        if (clipIndex < 0) {
            return false;
        }
        int index = engineApi.getEffectApi().getEffectIndexByPath(effect.getUniqueId(), effect.groupId);
        if (index < 0) {
            return false;
        }
        QEffect qEffect = EffectLookupUtils.getEffectByGroup(engineApi.getStoryboard().getDataClip(), effect.groupId, index);
        if (qEffect == null) {
            return false;
        }
        int displayOrder = engineApi.getPlayerApi().getDisplayOrder();
        int targetStartTime = engineApi.getClipApi().getClipLayer(clipIndex);
        if (targetStartTime < 0) {
            return false;
        }
        int currentTime = engineApi.getPlayerApi().getCurrentTime();
        if (currentTime < 0) {
            return false;
        }
        ProgressPosition progressPosition = ClipUtilsKt.getProgressPosition(engineApi.getClipApi(), clipModel, currentTime);
        if (progressPosition == null) {
            return false;
        }
        // Before the clip, time and order are both 0. Inside it, time is relative to the
        // getClipLayer value: current time 5000 minus 2000 gives 3000, and the display order is
        // kept. After the clip, both are -1. Any other position fails.
        switch (progressPosition) {
            case POSITION_BEFORE:
                displayOrder = 0;
                calculateTime = 0;
                break;
            case POSITION_CURR:
                calculateTime = currentTime - targetStartTime;
                effect.getDestVeRange().getClipIndex();
                break;
            case POSITION_AFTER:
                displayOrder = -1;
                calculateTime = -1;
                break;
            default:
                return false;
        }
        if (Integer.valueOf(qEffect.setProperty(4374, Integer.valueOf(calculateTime))).intValue() != 0) {
            return false;
        }
        if (Integer.valueOf(qEffect.setProperty(4368, Integer.valueOf(displayOrder))).intValue() != 0) {
            return false;
        }
        return true;
    }
}
