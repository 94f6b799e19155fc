/*
 * Makes one storyboard effect carry a sub-item of a given type, creating it from a media path when
 * absent. executeSimple finds the effect at groupIndex, prepares it with ensureSubItemEffect,
 * checks for an existing sub-item of that type, and otherwise attaches a new sub-item source. No
 * reverse step exists: executeComplex returns false and createModifies returns null.
 */
package effect.operate;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import app.effect.EffectOperate;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QMediaSource;

public class EffectSubItemOperate extends EffectOperate {

    /**
     * Pairs the sub-item id, mapped to an engine sub type by QEffect.getSubItemType, with the path
     * of its media.
     */
    public static class SubItemSource {
        public SubItemSource(long subItemId, String mediaPath) {
            this.subItemId = subItemId;
            this.mediaPath = mediaPath;
        }

        public long subItemId;
        public String mediaPath;

        public static long getSubItemId(SubItemSource subItemSource) {
            return subItemSource.subItemId;
        }

        public static String getMediaPath(SubItemSource subItemSource) {
            return subItemSource.mediaPath;
        }
    }

    public SubItemSource subItem;
    public int groupIndex;

    public EffectSubItemOperate(int groupIndex, EffectDataModel effectDataModel, SubItemSource subItemSource) {
        super();
        try {
            // A failed clone is printed and swallowed, leaving effectDataModel unassigned here.
            this.effectDataModel = effectDataModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.groupIndex = groupIndex;
        this.subItem = subItemSource;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getGroupId(), groupIndex);
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        event.effect = effect;
        return event;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        super.executeSimple(engine);
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), effectDataModel.groupId, groupIndex);
        if (effect == null) {
            return false;
        }

        // Any non-zero result from preparing the effect stops the step with failure.
        if (EffectLookupUtils.ensureSubItemEffect(effect) != 0) {
            return false;
        }

        // An existing sub-item of the same type counts as success with no change, so repeated runs
        // never attach a second one.
        QEffect subItemEffect = effect.getSubItemEffect(QEffect.getSubItemType(SubItemSource.getSubItemId(subItem)), (float) 0.0);
        if (subItemEffect != null) {
            return true;
        }

        QEffect.QEffectSubItemSource subItemSource = new QEffect.QEffectSubItemSource();
        subItemSource.m_fLayerID = 0;
        subItemSource.m_nEffctSubType = QEffect.getSubItemType(SubItemSource.getSubItemId(subItem));
        subItemSource.m_nFrameType = 1;
        // The media source is built from the path held in subItem.
        subItemSource.m_mediaSource = new QMediaSource(0, false, SubItemSource.getMediaPath(subItem));
        subItemSource.m_nEffectMode = 1;

        // The engine returns 0 on success, which becomes true.
        return effect.setSubItemSource(subItemSource) == 0;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        super.executeComplex(engine);

        return false;
    }

    @Override
    public int getGroupId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 15;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        return null;
    }

}
