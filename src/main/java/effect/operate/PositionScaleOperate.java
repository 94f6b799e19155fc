/*
 * Moves and scales one effect by writing a target rect and transform into the storyboard, then
 * bringing the model's stored position info in line with the change. applyToEngine first sets the
 * transform through EffectDao and stores the target rect and transform on the cloned model. It
 * then scales the model's width and height by how much the rect changed and writes that position
 * back. Finally, it copies the engine's resulting position into the origin info. The refresh event
 * points at the storyboard effect for this group and track. revertFromEngine runs only the base
 * call and returns false.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.StoryboardUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QEffect;
import jallarix.utils.QRect;

public class PositionScaleOperate extends EffectOperate {
    public final int trackIndex;
    public final QRect targetRect;
    public final QTransformInfo targetTransform;
    /**
     * Group ID taken before cloning, so getEffectType still has a value if the clone leaves
     * effectDataModel null.
     */
    public int cachedType;

    public PositionScaleOperate(int trackIndex, EffectDataModel model, QRect engineRect, QTransformInfo engineTransform) {
        this.trackIndex = trackIndex;

        if (model != null) {
            cachedType = model.groupId;
        }
        try {
            // A failed clone is only printed and leaves effectDataModel null; applyToEngine then
            // returns false, and getEffectType falls back to cachedType.
            this.effectDataModel = model.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Kept by reference; after a successful apply these same objects become the model's
        // effectRect and transformInfo.
        this.targetRect = engineRect;
        this.targetTransform = engineTransform;
    }

    @Override
    public int getEffectType() {
        if (effectDataModel != null) {
            return effectDataModel.groupId;
        } else {
            return cachedType;
        }
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        modelList.add(effectDataModel);
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectType(), modelList));
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshListener(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getEffectType(), trackIndex);
        return refreshEvent;
    }

    @Override
    public boolean applyToEngine(IEngine engine) throws CloneNotSupportedException {
        super.applyToEngine(engine);
        if (effectDataModel == null) {
            return false;
        }

        int result = EffectDao.setEffectTransform(
                engine.getStoryboard(),
                getEffectType(), trackIndex, targetRect, targetTransform);

        if (result == 0) {
            EffectDataModel actualModel = effectDataModel;
            // The old rect's size is measured before the rect is overwritten below; a model
            // without a rect counts as the full 0..10000 area.
            QRect satge = actualModel.effectRect;
            if (satge == null) {
                satge = new QRect(0, 0, 10000, 10000);
            }
            float oriHeight = satge.bottom - satge.top;
            float oriWidth = satge.right - satge.left;

            actualModel.effectRect = targetRect;
            actualModel.transformInfo = targetTransform;
            // With key frames, the position info is first loaded from the engine, so the scaling
            // below starts from the engine's value instead of the stored one.
            EffectPosInfo info = actualModel.getScaleRotateViewState().mEffectPosInfo;
            if (effectDataModel.hasKeyFrames()) {
                EffectPosInfo engineInfo = EffectDao.getEffectPosInfo(engine.getStoryboard(), trackIndex, getEffectType(), StoryboardUtils.getPreviewSize(engine.getStoryboard()));
                info.save(engineInfo);
            }
            if (targetRect != null) {
                // Width and height scale by the ratio of new rect size to old. Example: old height
                // 10000, target height 5000 and stored height 400 give 400 * 0.5 = 200. A null
                // target rect leaves the size as it was.
                float newHeight = info.getHeight() * ((targetRect.bottom - targetRect.top) / oriHeight);
                float newWidth = info.getWidth() * ((targetRect.right - targetRect.left) / oriWidth);
                info.setHeight(newHeight);
                info.setWidth(newWidth);
            }
            // The scaled position is written to the storyboard before the origin is read back, so
            // the read below sees it.
            EffectDao.setEffectPosInfo(engine.getStoryboard(), getEffectType(), trackIndex, info, false, effectDataModel, StoryboardUtils.getPreviewSize(engine.getStoryboard()));

            // update origin.
            QEffect effect = EffectLookupUtils.getEffectByGroup(engine.getStoryboard().getDataClip(), getEffectType(), trackIndex);
            // Origin info is taken from the effect as read back from the data clip at display
            // size, not from the value computed above.
            EffectPosInfo effectPosInfo = EffectPositionUtils.getEffectPosInfo(effect, engine.getDisplaySize());
            effectDataModel.getScaleRotateViewState().getOriginEffectPosInfo().save(effectPosInfo);
        }
        return result == 0;
    }

    @Override
    public boolean hasNewModel() {
        // Always true, since apply changes effectDataModel itself.
        return true;
    }

    @Override
    public int getOperateCode() {
        return 27;
    }

    @Override
    public boolean revertFromEngine(IEngine engine) throws CloneNotSupportedException {
        // After the base call, the storyboard transform stays as applied and false is returned.
        super.revertFromEngine(engine);
        return false;
    }
}
