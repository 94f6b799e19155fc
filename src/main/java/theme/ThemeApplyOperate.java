/*
 * Applies a theme to the storyboard as one engine operation, then repairs what the theme disturbs.
 * apply first snapshots the current clip models and builds backward and forward effect shifters.
 * It then lets ThemeApplier rewrite the storyboard, tags clips, rescales keyframes, refits clip
 * positions through applyPositions, fixes several effect groups and checks theme music through
 * clearThemeMusic. themeId must be set before apply, while themeResult and coverReplaced only mean
 * something after it. The operation asks for a full reload, reopens the player at time 0 and
 * cannot be undone.
 */
package theme;

import android.text.TextUtils;
import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.theme.QEThemeResult;
import com.dordeno.mobile.engine.project.theme.TextTemplateStrPrepareUtils;
import com.dordeno.mobile.engine.project.theme.ThemeApplier;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.jallarix.sdk.operation.clip.ClipOperateParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.clip.boundary.ClipBoundaryUtils;

import app.clip.operate.ClipSubPluginOperate;
import app.clip.operate.ThemeUpdateOperate;

import app.effect.BaseEngineOperate;

import app.effect.shift.BackwardEffectShifter;
import app.effect.shift.ForwardEffectShifter;

import app.effect3.StoryboardClips;

import app.effect4.EffectAudioUtils;
import app.effect4.EffectValueUtils;
import app.effect4.StoryboardUtils;
import app.effect4.ThemeUtil;

import app.keyframe.util.KeyFrameUtils;

import app.media3.AppLogger;
import app.media3.ClipSizeUtils;

import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.LogUtils;

public class ThemeApplyOperate extends BaseEngineOperate {
    /**
     * Passed to setDefaultTexts in apply; it stays null unless setThemeId is called first.
     */
    public String themeId;
    /**
     * Created anew on each apply from the storyboard's preview size and the text listener.
     */
    public ThemeApplier themeEngine;
    /**
     * Clip position handed to checkClipTag when deciding whether the cover was replaced.
     */
    public int index;
    public QEThemeResult themeResult;
    /**
     * Passed to updateStreamResolution and applyTheme; applyPositions treats one specific value as
     * free mode and skips fill scaling for it.
     */
    public long mode;
    //是否对封面进行了更换
    public boolean coverReplaced = false;

    /**
     * Holds a clone of the constructor argument, so the caller's later edits don't reach this
     * operation; it is null if none was given or cloning failed, and then apply skips the cover
     * check.
     */
    public ClipModelV2 clipModel;
    public TextTemplateStrPrepareUtils.ITextPrepareListener listener;
    public boolean themeFlag = false;


    public ThemeApplyOperate(long mode, int index, ClipModelV2 clipModel, TextTemplateStrPrepareUtils.ITextPrepareListener listener) {
        this.mode = mode;
        this.index = index;
        this.listener = listener;
        if (clipModel != null) {
            try {
                this.clipModel = clipModel.clone();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns true at the first non-null, enabled effect whose audioInfo has a non-empty
     * musicTitle other than the literal "music". For example, titles ["music", "Summer"] give true
     * at the second entry, while ["music"] or a null or empty list give false.
     */
    public final boolean hasThemeMusic(List<EffectDataModel> list) {
        if (list != null && list.size() != 0) {
            for (EffectDataModel effectDataModel : list) {
                if (effectDataModel != null && effectDataModel.isEnabled) {
                    EffectAudioInfo effectAudioInfo = effectDataModel.audioInfo;
                    if (effectAudioInfo != null && !TextUtils.isEmpty(effectAudioInfo.musicTitle)) {
                        EffectAudioInfo effectAudioInfo2 = effectDataModel.audioInfo;
                        String str = effectAudioInfo2.musicTitle;
                        if (!str.equals("music")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Scratch lists that applyPositions fills and hands to ClipOperateParams. The three are
     * index-aligned: clipClones holds clip copies, infoClones the positions read before the
     * change, and effectPosInfos the new fill positions. clearLists empties all three.
     */
    public ArrayList effectPosInfos = new ArrayList();
    public ArrayList infoClones = new ArrayList();
    public ArrayList clipClones = new ArrayList();
    public float scale = 1.0f;

    @Override
    public List<BaseOperate.Modify> createOperates() {
        // Declares both a clip change that needs a reload and an effect change.
        List<Modify> modifyList = new ArrayList<>();
        modifyList.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        modifyList.add(new BaseOperate.EffectModify());
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent getRefreshEvent(IEngine iEngine) {
        AppLogger.d("ThemeApplyOperate", ">>>>>>> applyTheme getPlayRefreshEvent = ");
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        // TYPE_REOPEN with seekTime 0 restarts playback from the start of the rebuilt storyboard.
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REOPEN;
        refreshEvent.seekTime = 0;
        return refreshEvent;
    }

    @Override
    public boolean apply(IEngine iEngine) throws CloneNotSupportedException {
        // The clip snapshot taken next must come before applyTheme, so findOldModel can later pair
        // each new clip with its pre-theme version by unique id.
        QStoryboard storyboard = iEngine.getStoryboard();
        //用于记录原有的片段信息
        List<ClipModelV2> oldModels = StoryboardClips.getAllClipModels(storyboard);
        //向前、向后两个前后映射关系记录对象
        final BackwardEffectShifter backHandler = new BackwardEffectShifter(iEngine);
        // Both shifters are built against the storyboard before the theme; their neighbor clips
        // are set only afterwards, and only one of them runs, depending on whether the engine's
        // theme is enabled.
        final ForwardEffectShifter forwardHandler = new ForwardEffectShifter(iEngine);

        themeEngine = new ThemeApplier(StoryboardUtils.getPreviewSize(iEngine.getStoryboard()), listener);
        // Default texts come from themeId, so setThemeId must be called before apply for it to be
        // non-null.
        themeEngine.setDefaultTexts(null, this.themeId);

        // The stream resolution is updated for the mode before the theme is applied.
        StoryboardUtils.updateStreamResolution(storyboard, mode);

        themeResult = themeEngine.applyTheme(storyboard, mode);
        AppLogger.d("ThemeApplyOperate", ">>>>>>> applyTheme = " + mode);
        //判断是否替换了封面
        if (themeResult.success()) {
            // coverReplaced becomes true only when all of these hold: the theme succeeded, it
            // touched the cover, an end clip exists, a clip model was kept, and checkClipTag at
            // index returns 0 for that model's id. Otherwise the field keeps its previous value.
            if (themeResult.mThemeImpactSet.contains(QEThemeResult.ThemeImpact.COVER)) {
                if (ClipBoundaryUtils.getEndClip(storyboard) != null) {
                    if (clipModel != null) {
                        //判断是否选中主题封面 clipModel
                        coverReplaced = StoryboardClips.checkClipTag(storyboard, index, clipModel.getUniqueId()) == 0;
                    }
                }
            }
        }
        if (iEngine.getClipApi().getClipList() != null) {
            // Neighbor clips are read after the theme, so the shifters see the new begin and end
            // clips.
            backHandler.setNeighborClips(ClipBoundaryUtils.getBeginClip(storyboard), ClipBoundaryUtils.getEndClip(storyboard));
            forwardHandler.setNeighborClips(ClipBoundaryUtils.getBeginClip(storyboard), ClipBoundaryUtils.getEndClip(storyboard));
        }
        // result starts as the theme outcome and is ANDed with later steps, so one failure makes
        // apply return false while the remaining steps still run.
        boolean result = themeResult.success();
        List<ClipModelV2> clipModels = StoryboardClips.getAllClipModels(storyboard);
        if (clipModels != null) {
            // Sets the same boolean property on each storyboard clip index from 0 up to the
            // post-theme clip count.
            for (int i = 0; i < clipModels.size(); i++) {
                iEngine.getStoryboard().getClip(i).setProperty(12321, true);
            }
        }
        new ThemeUpdateOperate().apply(iEngine);
        QClip firClip = ThemeUtil.getCover(storyboard);
        // The cover and back cover get start and end tags only while that property is still unset,
        // so existing tags are kept.
        if (firClip != null && firClip.getProperty(12348) == null) {
            firClip.setProperty(12348, "THEME_START");
        }
        QClip lastClip = ThemeUtil.getBackCover(storyboard);
        if (lastClip != null && lastClip.getProperty(12348) == null) {
            lastClip.setProperty(12348, "THEME_END");
        }

        // When the theme is disabled, only the backward shifter runs; when it is enabled,
        // keyframed clips are rebuilt first and then the forward shifter runs.
        if (!iEngine.getTheme().isEnabled()) {
            boolean s = backHandler.apply(iEngine);
            Log.d("ThemeApplyOperate", "transEffectSuccess=" + s);
        } else {
            for (int i = 0; i < clipModels.size(); i++) {
                //不属于主题片尾且有关键帧的片段
                ClipModelV2 oldModel = findOldModel(oldModels, clipModels.get(i));
                // Only clips that existed before the theme, are not the theme's end clip and carry
                // keyframes are adjusted.
                if (oldModel != null && !clipModels.get(i).isEndFilmClip() && clipModels.get(i).hasKeyAttributes()) {
                    // Keyframes are first trimmed against the old model with a zero offset, and
                    // only then scaled.
                    KeyFrameUtils.trimKeyFramesByOffset(clipModels.get(i), oldModel, 0);
                    // The scale factor is the ratio of usable length after the theme to usable
                    // length before it. For example, a new length of 6000 with offset 0 over an
                    // old length of 4000 with offset 0 gives 1.5, which scaleKeyFrameTimes
                    // receives.
                    float speedTimesEnd = (float) (clipModels.get(i).getTimelineLength() - clipModels.get(i).getKeyframeSet().offset) * 1.0f /
                            (float) (oldModel.getTimelineLength() - oldModel.getKeyframeSet().offset);
                    KeyFrameUtils.scaleKeyFrameTimes(clipModels.get(i), speedTimesEnd);
                    // Each adjusted clip is applied through ClipSubPluginOperate at index i, and
                    // its outcome folds into result.
                    result &= new ClipSubPluginOperate(clipModels.get(i), null, i).apply(iEngine);

                }
            }
            forwardHandler.apply(iEngine);
        }
        // Positions are refit for all clips, whichever shifter branch ran.
        boolean applyPositionsSuccess = applyPositions(iEngine, clipModels);
        result &= applyPositionsSuccess;

        // Effect groups 1, 5, -8, -6 and -5 are each fixed once positions are set; clearThemeMusic
        // runs last and inspects group 1.
        EffectAudioUtils.fixEffects(storyboard, 1);

        EffectAudioUtils.fixEffects(storyboard, 5);
        EffectAudioUtils.fixEffects(storyboard, -8);
        EffectAudioUtils.fixEffects(storyboard, -6);
        EffectAudioUtils.fixEffects(storyboard, -5);
        boolean elemResult = clearThemeMusic(iEngine);
        result &= elemResult;
        // Only the backward shifter's effect and change records are copied into this operation's
        // record lists.
        effectRecords.addAll(backHandler.getEffectRecords());
        changeRecords.addAll(backHandler.getChangeRecords());
        return result;
    }

    /**
     * Returns false without changes if the effect workspace, the player or its display size is
     * missing, or if any clip model is null or fails to clone. Otherwise each clip without
     * keyframes adds an index-aligned triple to clipClones, infoClones and effectPosInfos, and the
     * whole batch is applied as one FILL ClipOperateParams.
     */
    public final boolean applyPositions(IEngine iEngine, List<ClipModelV2> clipModels) {
        IQEWorkSpace qeWorkSpace = getWorkSpace().getEffectApi();
        if (qeWorkSpace == null) {
            return false;
        }
        PlayerAPI playerAPI = iEngine.getPlayerApi();
        if (playerAPI == null) {
            return false;
        }
        VeMSize playerSize = playerAPI.getDisplaySize();
        if (playerSize == null) {
            return false;
        }
        // The lists are emptied first so entries from an earlier call don't mix into this batch.
        clearLists();
        // In this one mode the scale stays 1, so every clip gets the full 10000 by 10000 extent.
        final boolean isFreeMode = mode == 72057594037927936L;
        int clipCount = clipModels.size();
        for (int i = 0; i < clipCount; i++) {
            ClipModelV2 clipModel = clipModels.get(i);
            if (clipModel == null) {
                return false;
            }
            EffectPosInfo clipInfo = new EffectPosInfo();
            float scale = isFreeMode ? 1 : ClipSizeUtils.calcFillScale(playerSize, i, clipModel, qeWorkSpace);
            clipInfo.readClip(clipModel.getParams());
            // Clips with keyframes get their local position info resized but are not queued, so
            // ClipOperateParams leaves them alone.
            if (clipModel.hasKeyAttributes()) {
                float v2 = 10000 * scale;
                clipInfo.setWidth(v2);
                clipInfo.setHeight(v2);
                clipInfo.setCenterX(5000);
                clipInfo.setCenterY(5000);
            } else {
                try {
                    // The clip and its position are cloned before clipInfo is changed, so
                    // infoClones keeps the values readClip produced.
                    ClipModelV2 clone = clipModel.clone();
                    clipClones.add(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // On a clone failure the partly filled lists are cleared so no half-built
                    // batch remains.
                    clearLists();
                    return false;
                }
                try {
                    EffectPosInfo clone = clipInfo.clone();
                    infoClones.add(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    clearLists();
                    return false;
                }
                // Width and height become 10000 times the fill scale, centered at 5000,5000; for
                // example, a scale of 0.8 gives 8000 by 8000.
                float v2 = 10000 * scale;
                clipInfo.setWidth(v2);
                clipInfo.setHeight(v2);
                clipInfo.setCenterX(5000);
                clipInfo.setCenterY(5000);
                effectPosInfos.add(clipInfo);
            }
        }
        ClipOperateParams params = new ClipOperateParams(clipClones, effectPosInfos, infoClones, ClipOperateParams.Type.FILL);
        return params.apply(iEngine);
    }

    /**
     * Searches linearly by unique id; a new clip with no id, or with an id that didn't exist
     * before the theme, yields null, and the keyframe loop then skips it.
     */
    private ClipModelV2 findOldModel(List<ClipModelV2> oldModels, ClipModelV2 model) {
        String id = model.getUniqueId();
        if (id == null) {
            return null;
        }
        for (ClipModelV2 old : oldModels) {
            if (id.equals(old.getUniqueId())) {
                return old;
            }
        }
        return null;
    }

    public final void clearLists() {
        effectPosInfos.clear();
        infoClones.clear();
        clipClones.clear();
    }

    /**
     * Returns false only for a null engine. It returns true at once if the storyboard has no group
     * 1 record effect, or if hasThemeMusic finds theme music in the group 1 list. Otherwise it
     * walks that list and returns true on reaching an enabled effect. If no effect is enabled, it
     * updates layer ids for groups 1, 62, 11, 4 and 52 and then returns true.
     */
    public final boolean clearThemeMusic(IEngine engine) {
        if (engine == null) {
            return false;
        }
        boolean result;
        QStoryboard storyboard = engine.getStoryboard();
        boolean hasMusic = EffectAudioUtils.hasRecordEffect(storyboard, 1);
        LogUtils.d("ThemeApplyOperate : ", " engineHasThemeMusic = " + hasMusic);
        if (!hasMusic) {
            return true;
        } else {
            List<EffectDataModel> v2s = engine.getEffectApi().getEffectList(1);
            hasMusic = this.hasThemeMusic(v2s);
            LogUtils.d("ThemeApplyOperate : ", " cacheHasThemeMusic = " + hasMusic);
            if (hasMusic) {
                return true;
            } else {
                Iterator iterator = v2s.iterator();

                EffectDataModel effectDataModel;
                do {
                    if (!iterator.hasNext()) {
                        EffectValueUtils.updateLayerIds(storyboard, 1);
                        EffectValueUtils.updateLayerIds(storyboard, 62);
                        EffectValueUtils.updateLayerIds(storyboard, 11);
                        EffectValueUtils.updateLayerIds(storyboard, 4);
                        EffectValueUtils.updateLayerIds(storyboard, 52);
                        return true;
                    }

                    effectDataModel = (EffectDataModel) iterator.next();
                } while (!effectDataModel.isEnabled);

                result = true;
            }
            return result;
        }
    }

    @Override
    public boolean needsReload() {
        return true;
    }

    @Override
    public boolean canUndo(IEngine iEngine) {
        return false;
    }

    public QEThemeResult getThemeResult() {
        return themeResult;
    }

    public long getMode() {
        return mode;
    }

    public boolean isCoverReplaced() {
        return coverReplaced;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
