/*
 * Re-binds each entry of effect group 1 through AiDubBindOperate, then sets the storyboard's
 * subtitle flag and fixes group 1. apply walks the list from the last index to the first and stops
 * with false at the first null entry, leaving entries with higher indices already bound. Its
 * result is the subtitle-flag outcome; the refresh covers all effects from time 0, and the
 * operation needs a reload and cannot be undone.
 */
package theme;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.effect.BaseEngineOperate;

import app.effect4.EffectAudioUtils;
import app.effect4.ThemeUtil;

import app.media3.AppLogger;

import effect.operate.AiDubBindOperate;

public class ThemeElemOperate extends BaseEngineOperate {
    public static final String TAG = "b";

    @Override
    public List<BaseOperate.Modify> createOperates() {
        List<Modify> modifyList = new ArrayList<>();
        modifyList.add(new BaseOperate.EffectModify());
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent getRefreshEvent(IEngine iEngine) {
        AppLogger.d(TAG, ">>>>>>> elemTheme getPlayRefreshEvent = ");
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL;
        refreshEvent.seekTime = 0;
        return refreshEvent;
    }

    @Override
    public boolean apply(IEngine iEngine) throws CloneNotSupportedException {
        // Each entry is passed to AiDubBindOperate with its own list position as the index,
        // processing from the end.
        List<EffectDataModel> v2s = iEngine.getEffectApi().getEffectList(1);
        for (int i = v2s.size() - 1; i >= 0; i--) {
            EffectDataModel effectDataModel = v2s.get(i);
            if (effectDataModel == null) {
                return false;
            }
            AiDubBindOperate operate = new AiDubBindOperate(i, effectDataModel);
            operate.apply(iEngine);
        }
        boolean postInitSuccess = ThemeUtil.enableSubtitleFlag(iEngine.getStoryboard());
        EffectAudioUtils.fixEffects(iEngine.getStoryboard(), 1);

        // The fixEffects outcome is not part of the result; only enableSubtitleFlag decides it.
        return postInitSuccess;
    }

    @Override
    public boolean needsReload() {
        return true;
    }

    @Override
    public boolean canUndo(IEngine iEngine) {
        return false;
    }
}
