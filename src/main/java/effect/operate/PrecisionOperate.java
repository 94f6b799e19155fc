/*
 * Applies a point-based precision sub-item to an effect, built from the points and sample count in
 * a model's effect attribute. applyToEngine inserts an entry from effectDataModel's precision
 * points with a fixed ID and template path. revertFromEngine inserts newModel's points the same
 * way, or clears the sub-item when newModel has none. After a 0 result, the chosen model's effect
 * attribute is written onto the effect, but only when a newModel exists. Refreshes target the
 * single storyboard effect for the group and track.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

public class PrecisionOperate extends EffectOperate {
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;

    public int trackIndex;
    public int operateFlags;

    /**
     * Model whose points revert puts back; null when none was given, and revert then clears the
     * sub-item instead.
     */
    public EffectDataModel newModel;

    public PrecisionOperate(int trackIndex, EffectDataModel oldModel, EffectDataModel newModel, int operateFlags) {
        this.trackIndex = trackIndex;
        this.operateFlags = operateFlags;
        try {
            // A clone failure is printed and leaves the affected model null.
            this.effectDataModel = oldModel.clone();
            if (newModel != null) {
                this.newModel = newModel.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        // Always reports effectDataModel as the updated model, whichever direction ran last.
        modelList.add(effectDataModel);
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectType(), modelList));
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshListener(IEngine engine) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(
                engine.getStoryboard(), getEffectType(), trackIndex);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = effect;
        return refreshEvent;
    }

    @Override
    public boolean applyToEngine(IEngine engine) throws CloneNotSupportedException {
        super.applyToEngine(engine);
        // Looked up by effectDataModel's group, the same ID getEffectType returns.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), effectDataModel.groupId, trackIndex);
        int error;
        // Both branches insert from effectDataModel's precision model with the same ID, sample
        // count and template path. They differ only in the last flag, which is true when points
        // are present and false otherwise.
        if (effectDataModel.getEffectAttribute().getPrecisionModel() != null && effectDataModel.getEffectAttribute().getPrecisionModel().points != null) {
            error = EffectDao.insertEffectEntry(effect, effectDataModel.getEffectAttribute().getPrecisionModel().points,
                    effectDataModel.getEffectAttribute().getPrecisionModel().getSampleCount(),
                    5404319552844660737L,
                    "assets_android://jallarix/collage/0x4B00000000010001.xyt",
                    true);
            // The attribute copied onto the effect comes from effectDataModel, even though the
            // check is on newModel; with no newModel only the entry is inserted.
            if (error == 0 && hasNewModel()) {
                ClipAttributeUtils.setEffectAttribute(effectDataModel.getEffectAttribute(), effect);
            }
        } else {
            error = EffectDao.insertEffectEntry(effect, effectDataModel.getEffectAttribute().getPrecisionModel().points,
                    effectDataModel.getEffectAttribute().getPrecisionModel().getSampleCount(),
                    5404319552844660737L,
                    "assets_android://jallarix/collage/0x4B00000000010001.xyt",
                    false);
            if (error == 0 && hasNewModel()) {
                ClipAttributeUtils.setEffectAttribute(effectDataModel.getEffectAttribute(), effect);
            }
        }
        return error == 0;
    }

    @Override
    public boolean revertFromEngine(IEngine engine) throws CloneNotSupportedException {
        super.revertFromEngine(engine);
        // Revert uses newModel's points. Without them it removes the precision sub-item, and a 0
        // result counts as success.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), hasNewModel() ? newModel.groupId : effectDataModel.groupId, trackIndex);
        int error;
        // Requires newModel together with a precision model that has points; any missing piece
        // falls through to the clear below.
        if (hasNewModel() && newModel.getEffectAttribute().getPrecisionModel() != null && newModel.getEffectAttribute().getPrecisionModel().points != null) {
            error = EffectDao.insertEffectEntry(effect, newModel.getEffectAttribute().getPrecisionModel().points,
                    newModel.getEffectAttribute().getPrecisionModel().getSampleCount(),
                    5404319552844660737L,
                    "assets_android://jallarix/collage/0x4B00000000010001.xyt",
                    true);
            if (error == 0 && hasNewModel()) {
                // On success, newModel's effect attribute replaces whatever the effect carried.
                ClipAttributeUtils.setEffectAttribute(newModel.getEffectAttribute(), effect);
            }
        } else {
            // With no newModel the clear's result alone decides the return value, and no attribute
            // is written.
            error = EffectPositionUtils.clearDefaultSubItem(effect);
            if (error == 0 && hasNewModel()) {
                ClipAttributeUtils.setEffectAttribute(newModel.getEffectAttribute(), effect);
            }
        }
        return error == 0;
    }

    @Override
    public boolean hasNewModel() {
        return newModel != null;
    }

    @Override
    public int getEffectType() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateCode() {
        return 14;
    }

    @Override
    public boolean isRevertible() {
        return true;
    }

    @Override
    public boolean isMergeable() {
        return false;
    }
}
