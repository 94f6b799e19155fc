/*
 * Changes the text of one theme subtitle and pushes it into the storyboard. The constructor keeps
 * a clone of the subtitle model when cloning works, along with the new text, the old text and the
 * size. apply and canUndo both call applyText with newText, which edits the model's bubble text
 * and sends cover titles and ordinary titles to different ThemeUtil updates. applyText also
 * records isCover, which getRefreshEvent reads, so the refresh event matches the subtitle only
 * after apply has run.
 */
package theme;

import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.effect.EngineSubtitleInfoModel;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import app.effect.BaseEngineOperate;

import app.effect4.EffectModelBuildUtils;
import app.effect4.ThemeUtil;

import jallarix.engine.storyboard.QStoryboard;

public class ThemeModifyTitleOperate extends BaseEngineOperate {
    public static final String TAG = "ThemeModifyTitleOperate";
    public EngineSubtitleInfoModel subtitleInfo;
    public String oldText;
    public String newText;
    public VeMSize size;
    public boolean isCover;

    /**
     * If cloning throws, the caller's own model is kept and applyText edits it in place.
     */
    public ThemeModifyTitleOperate(EngineSubtitleInfoModel subtitleInfo, String newText, VeMSize size) {
        this.subtitleInfo = subtitleInfo;
        try {
            EngineSubtitleInfoModel clone = subtitleInfo.clone();
            this.subtitleInfo = clone;
        } catch (Throwable ignored) {
        }
        this.newText = newText;
        // oldText is read from the argument, not from the clone.
        oldText = subtitleInfo.mText;
        this.size = size;
    }

    @Override
    public List<BaseOperate.Modify> createOperates() {
        return null;
    }

    @Override
    public boolean needsReload() {
        // A reload is requested only when there is new text to apply.
        return newText != null;
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public boolean isUndoable() {
        return false;
    }

    @Override
    public boolean apply(IEngine iEngine) {
        return applyText(iEngine, newText);
    }

    @Override
    public boolean canUndo(IEngine iEngine) {
        // This applies newText again, so calling it changes the storyboard rather than only
        // reporting.
        return applyText(iEngine, newText);
    }

    public final boolean applyText(IEngine engine, String text) {
        // Returns false for a null subtitle model or one without a view state; otherwise the
        // result comes from the ThemeUtil call chosen by isCover.
        if (subtitleInfo != null) {
            ScaleRotateViewState scaleRotateViewState = subtitleInfo.state;
            if (scaleRotateViewState == null) {
                return false;
            }
            scaleRotateViewState.setTextBubbleText(text);
            QStoryboard storyboard = engine.getStoryboard();
            boolean applyModelToEffect;
            // Stored on the operation so getRefreshEvent can pick its refresh type.
            isCover = subtitleInfo.isCover();
            if (isCover) { //封面文案
                Log.d(TAG, "Modify Cover text=" + subtitleInfo.mText);
                applyModelToEffect = ThemeUtil.updateCoverTitle(storyboard, size, subtitleInfo);
            } else {
                Log.d(TAG, "Modify text=" + subtitleInfo.mText);
                applyModelToEffect = ThemeUtil.applyModelToEffect(storyboard, size, subtitleInfo);
            }
            return applyModelToEffect;
        }
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent getRefreshEvent(IEngine iEngine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        // isCover is false before any apply, which selects the single-effect branch. Cover titles
        // refresh all effects and clips, while other titles refresh only the storyboard effect
        // found by the subtitle's groupId and mIndex.
        if (isCover) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        } else {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
            QStoryboard storyboard = iEngine.getStoryboard();
            refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(storyboard, subtitleInfo.groupId, subtitleInfo.mIndex);
        }
        return refreshEvent;
    }

    public EngineSubtitleInfoModel getSubtitleInfo() {
        return subtitleInfo;
    }
}
