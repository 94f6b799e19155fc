/*
 * Applies a batch of region settings to storyboard clips, where each pair holds a clip index and
 * the value to apply. executeSimple walks the list in order and stops at the first nonzero engine
 * status. In effect mode it first gathers the effects in the clip's range into modifyEffects and
 * removes them, then sets the region from a string or a rectangle, and finally sets the clip
 * layer. createModifies reports a clip reload plus those gathered effects, and createRefreshEvent
 * reopens the player at refreshIndex.
 */
package app.clip.operate;

import android.util.Pair;

import app.effect3.StoryboardClips;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QRect;

public class ClipBatchRegionOperate extends BaseClipOperate {
    public final boolean withEffects;
    /**
     * Each pair's first is a clip index and its second the region value; a null list makes
     * executeSimple return false.
     */
    public final List<Pair<Integer, Object>> properties;
    public final int refreshIndex;

    public ClipBatchRegionOperate(boolean withEffects, List<Pair<Integer, Object>> properties, int refreshIndex) {
        this.withEffects = withEffects;
        this.properties = properties;
        this.refreshIndex = refreshIndex;
        setBizPlayerFrom(8);
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null || this.properties == null) {
            return false;
        }
        // Starts at 0, so an empty list counts as success; it carries the last engine status out
        // of the loop.
        int result = 0;
        for (Pair<Integer, Object> pair : this.properties) {
            if (!this.withEffects) {
                // Without effects, null clears the region and a QRect sets it; any other type sets
                // nothing, but the layer is still set.
                if (pair.second == null) {
                    result = StoryboardClips.setClipRegion(storyboard, pair.first, false, null, null);
                } else if (pair.second instanceof QRect) {
                    result = StoryboardClips.setClipRegion(storyboard, pair.first, false, null, (QRect) pair.second);
                }
            } else {
                // Effects are collected before removal so createModifies can still report them; a
                // failed collection returns false with earlier pairs already applied.
                List<EffectDataModel> effects = new ArrayList<>();
                if (!StoryboardClips.collectEffectsInRange(engine, pair.first, effects)) {
                    return false;
                }
                if (!effects.isEmpty()) {
                    this.modifyEffects.addAll(effects);
                }
                // The removal's own result is not checked.
                new EffectRemoveOperate(pair.first).executeSimple(engine);
                // In effect mode a null or non-string, non-QRect value sets no region, and result
                // stays 0 from the previous pair.
                if (pair.second instanceof String) {
                    result = StoryboardClips.setClipRegion(storyboard, pair.first, true, (String) pair.second, null);
                } else if (pair.second instanceof QRect) {
                    result = StoryboardClips.setClipRegion(storyboard, pair.first, true, null, (QRect) pair.second);
                }
            }
            // Stops at the first failure; later pairs are left untouched while earlier ones stay
            // applied.
            if (result != 0) {
                break;
            }
            // Layer is 1 in effect mode and 0 otherwise.
            result = StoryboardClips.setClipLayer(storyboard, pair.first, this.withEffects ? 1 : 0);
            if (result != 0) {
                break;
            }
        }
        return result == 0;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, this.modifyEffects));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REOPEN;
        // The refresh seeks to refreshIndex.
        event.seekTime = this.refreshIndex;
        return event;
    }

    @Override
    public int getOperateType() {
        return 62;
    }
}
