/*
 * Sets an effect's paint parameter to a Coordinate and back. The constructor clones the model and
 * both coordinates. executeSimple() applies newPosition and executeComplex() applies oldPosition,
 * both through applyPosition(), which writes to the storyboard effect at trackIndex and then
 * mirrors the value into the model's mosaicInfo. createModifies() and createRefreshEvent() then
 * report that model and that effect.
 */
package effect.operate;

import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect.model.Coordinate;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

public class EffectUpdatePositionOperate extends EffectOperate {

    public int trackIndex;
    public Coordinate newPosition;
    public Coordinate oldPosition;

    /**
     * Clones are taken in the order model, new, old inside one catch. If the model clone throws,
     * all three stay unset; if only the old one throws, the first two are kept. A null oldCoord
     * just leaves undo off.
     */
    public EffectUpdatePositionOperate(int index, EffectDataModel clipModel, Coordinate newCoord, Coordinate oldCoord) {
        trackIndex = index;
        try {
            effectDataModel = clipModel.clone();
            newPosition = (Coordinate) newCoord.clone();
            if (oldCoord != null) {
                oldPosition = (Coordinate) oldCoord.clone();
            }
        } catch (Throwable e) {
        }
    }

    public Coordinate getEffectPosition() {
        // The fallback Coordinate is not stored in effectDataModel.mosaicInfo.
        return effectDataModel.mosaicInfo != null ? effectDataModel.mosaicInfo : new Coordinate();
    }

    /**
     * effectDataModel.mosaicInfo changes only when the engine returns 0, so the model never runs ahead of the
     * storyboard. It stores a copy, not the caller's object.
     */
    public final boolean applyPosition(IEngine iEngine, Coordinate newPosition) {
        if (effectDataModel == null) {
            return false;
        }
        // Passes the model's effect path along with the coordinate; 0 counts as success.
        if (EffectDao.setEffectPaintParam(iEngine.getStoryboard(), getEffectId(), trackIndex, newPosition, effectDataModel.getEffectPath()) == 0) {
            effectDataModel.mosaicInfo = new Coordinate(newPosition);
            return true;
        }
        return false;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifys = new ArrayList<>();
        List<EffectDataModel> effectModels = new ArrayList<>();
        // The list holds the operate's own model, so later applyPosition() calls show through it.
        effectModels.add(effectDataModel);
        modifys.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), effectModels));
        return modifys;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine iEngine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        // Fetched when the event is built, after the change has been applied.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), getEffectId(), trackIndex);
        refreshEvent.effect = effect;
        return refreshEvent;
    }

    @Override
    public boolean keepsPlayerPosition() {
        return true;
    }

    @Override
    public boolean canUndo() {
        // Undo depends only on whether an old coordinate was given.
        return oldPosition != null;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 7;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine iEngine) throws CloneNotSupportedException {
        super.executeSimple(iEngine);
        return applyPosition(iEngine, newPosition);
    }

    @Override
    public boolean executeComplex(IEngine iEngine) throws CloneNotSupportedException {
        super.executeComplex(iEngine);
        // Reapplies oldPosition through the same path as executeSimple().
        return applyPosition(iEngine, oldPosition);
    }
}
