/*
 * Applies a background template state to one clip, to every clip, or clip by clip, and reverts it
 * on the complex path. executeSimple and executeComplex both clear resultClips and call
 * applyToClips, with useOld false and true respectively. applyToClips picks the mode from
 * perClipMode and applyAll, and each mode ends in applyClip, which decides whether to recentre the
 * clip's position parameters before writing them with StoryboardClips.updateClipModel. savedStates
 * and backupClips hold the before-state that the complex path reads. resultClips collects
 * successful updates for createModifies.
 */
package app.clip.operate;

import android.text.TextUtils;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.clip.BackgroundInfo;
import app.effect.model.EffectSegment;
import app.effect4.ClipSizeUtils;
import app.media3.SizeUtil;
import app.effect3.StoryboardClips;
import app.effect4.StoryboardUtils;

/**
 * 片段背景模板操作
 * <p>
 * 设置片段（或全部片段）的背景模板。
 * 支持单片段模式、全部片段模式和逐片段模式。
 */
public class ClipTemplateOperate extends BaseClipOperate {

    /** 资源构建前缀 */
    public static final String ROOT_PREFIX = "JallaRix/";
    /** 模板资源目录 */
    public static final String TEMPLATE_DIR = "Templates/";

    /** 操作片段的索引（非全部模式时使用） */
    public int clipIndex;

    /** 要应用的目标模板状态 */
    public BackgroundInfo baseState;

    /** 片段定位参数 */
    public EffectSegment[] posInfos;

    /** 是否跳过当前选中片段 */
    public boolean skipSelected = false;

    /** 是否应用到全部片段 */
    public boolean applyAll;

    /** 是否逐片段保存并应用 */
    public boolean perClipMode;

    /** 另一模板状态 */
    public BackgroundInfo overrideState;

    /** 模板名称 */
    public String templateName;

    /** 本次操作更新的片段列表 */
    public List<ClipModelV2> resultClips = new ArrayList<>();

    /** 操作前的片段快照 */
    public List<ClipModelV2> backupClips;

    /** 每个片段操作前的状态 */
    public HashMap<Integer, BackgroundInfo> savedStates;

    /**
     * @param clipIndex         操作片段的索引
     * @param applyAll          是否应用到全部片段
     * @param baseState         背景模板状态
     * @param overrideState     另一模板状态
     * @param posInfos          片段定位参数
     * @param templateName      模板名称
     * @param isClipEffectMode  是否逐片段模式
     */
    public ClipTemplateOperate(int clipIndex, boolean applyAll, BackgroundInfo baseState,
                               BackgroundInfo overrideState, EffectSegment[] posInfos,
                               String templateName, boolean isClipEffectMode) {
        savedStates = new HashMap<>();
        this.clipIndex = clipIndex;
        this.applyAll = applyAll;
        perClipMode = isClipEffectMode;
        // posInfos.clone() sits outside the try, so a null array throws from the constructor. A
        // null or failed baseState clone is caught and leaves baseState null, and a null
        // overrideState simply stays null.
        this.posInfos = posInfos.clone();
        try {
            this.baseState = baseState.clone();
            if (overrideState != null) {
                this.overrideState = overrideState.clone();
            }
        } catch (Throwable ignored) {
        }
        this.templateName = templateName;
    }


    /** 从模板图片路径中取出文件名（不含扩展名） */
    public String getTemplateName() {
        // isBusy() selects overrideState, otherwise baseState is used. The name is the last path
        // segment of the text before the first dot; for example, "bg/sky.png" gives "sky".
        BackgroundInfo source = isBusy() ? overrideState : baseState;
        if (source == null) return null;
        String path = source.picPath;
        if (TextUtils.isEmpty(path)) return null;
        String[] parts = path.split("\\.");
        if (parts.length > 0) {
            String[] paths = parts[0].split("\\/");
            if (paths.length > 0) {
                return paths[paths.length - 1];
            }
        }
        return null;
    }

    // ======================== SimpleSource: 应用模板到片段 ========================

    @Override
    public boolean executeSimple(IEngine engine) {
        resultClips.clear();
        return applyToClips(engine, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        resultClips.clear();
        return applyToClips(engine, true);
    }

    /**
     * 核心方法：遍历片段，应用背景状态
     *
     * @param engine     engine引擎
     * @param useOld     为 true 时使用保存的状态、overrideState 或备份片段
     */
    public final boolean applyToClips(IEngine engine, boolean useOld) {
        List<ClipModelV2> clips = engine.getClipApi().getClipList();

        // === 逐片段模式：保存操作前的状态再逐个应用 ===
        if (perClipMode) {
            // Only clips whose current info has enabled false are recorded and given baseState.
            // End-film clips and clips already enabled are left alone, and their indices never
            // enter savedStates.
            if (!useOld) {
                // 保存每个片段的当前状态，应用新模板
                savedStates.clear();
                for (int i = 0; i < clips.size(); i++) {
                    ClipModelV2 clip = clips.get(i);
                    if (clip.isEndFilmClip()) continue;
                    BackgroundInfo info = clip.buildInfo();
                    if (!info.enabled) {
                        savedStates.put(i, info);
                        applyClip(engine, i, clip, baseState);
                    }
                }
            } else {
                // 恢复到操作前保存的状态
                if (savedStates.isEmpty()) return true;
                // Each saved index is rewritten with its own saved state. An index past the
                // current list end throws, is printed, and ends the loop, but this mode still
                // returns true.
                try {
                    for (Map.Entry<Integer, BackgroundInfo> entry : savedStates.entrySet()) {
                        int idx = entry.getKey();
                        applyClip(engine, idx, clips.get(idx), entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        // === 单片段模式（非全部模式） ===
        if (!applyAll) {
            // An out-of-range clipIndex fails. The clip is cloned so applyClip works on a copy,
            // and the complex path writes overrideState instead of baseState.
            if (clips.size() <= clipIndex) {
                return false;
            }
            try {
                ClipModelV2 clip = clips.get(clipIndex).clone();
                if (!useOld) {
                    return applyClip(engine, clipIndex, clip, baseState);
                } else {
                    return applyClip(engine, clipIndex, clip, overrideState);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return false;
            }
        }

        // === 全部片段模式 ===
        if (!isApplied()) {
            // The backup is taken only while the operation is not yet applied, so it captures the
            // clips as they were before the first apply.
            backupClips = ClipModelV2.cloneList(clips);
        }

        if (!useOld) {
            // 应用模板到所有可应用的片段
            for (int i = 0; i < clips.size(); i++) {
                ClipModelV2 clip = clips.get(i);
                if (skipSelected && i == clipIndex) continue; // 跳过当前选中片段
                if (clip.isEndFilmClip()) continue;
                // blurred is set on the shared baseState just before each call. Each clip is
                // therefore written with its own flag, while every other field comes from the same
                // state.
                baseState.blurred = clip.hasEffectFlag();
                applyClip(engine, i, clip, baseState);
            }
        } else {
            // 恢复所有片段到备份状态
            for (int i = 0; i < backupClips.size(); i++) {
                ClipModelV2 original = backupClips.get(i);
                if (original.isEndFilmClip()) continue;
                applyClip(engine, i, original, original.buildInfo());
            }
        }

        return true;
    }

    /**
     * 应用模板到单个片段
     *
     * @param engine engine引擎
     * @param index   片段索引
     * @param clip    片段数据
     * @param effect  要应用的模板状态
     */
    public final boolean applyClip(IEngine engine, int index, ClipModelV2 clip, BackgroundInfo effect) {
        // The local posInfos below is the clip's own parameter array and shadows the field copied
        // in the constructor.
        VeMSize previewSize = StoryboardUtils.getPreviewSize(engine.getStoryboard());
        VeMSize mizSize = clip.getSize();
        boolean differentOrientation = false;
        EffectSegment[] posInfos = clip.getParams();

        // The clip size is aligned and fitted under the pixel limit before the aspect check against
        // the preview size.
        VeMSize alignedSize = SizeUtil.alignSize(new VeMSize(mizSize.width, mizSize.height));
        VeMSize correctedSize = SizeUtil.getSizeUnderPixelLimit(alignedSize.width, alignedSize.height);
        int volume = clip.getVolume();
        // A volume value of 90 or 270 counts as a different orientation and turns off the
        // recentring branch.
        if (volume == 270 || volume == 90) {
            differentOrientation = true;
        }

        boolean result;
        // Recentring happens only when all of these hold: the aspect ratios match within
        // tolerance, there is no 90/270 value, index equals clipIndex, the clip is at its default
        // position, and the operation is not busy. In all-clips mode, only the selected clip can
        // take this branch.
        if (isSameAspect(correctedSize, previewSize) && !differentOrientation
                && index == clipIndex && clip.isDefaultPosition() && !isBusy()) {
            // 比例相同且为默认位置：居中后写入
            EffectSegment[] newPosInfos = new EffectSegment[posInfos.length];
            // New EffectSegment objects are built from posX, posY and label, so the clip's own
            // array is not changed. readClip and writeClip move the values into and out of
            // EffectPosInfo, with both centres set to 5000 in between.
            for (int i = 0; i < posInfos.length; i++) {
                newPosInfos[i] = new EffectSegment(
                        posInfos[i].posX, posInfos[i].posY, posInfos[i].label);
            }
            EffectPosInfo posInfo = new EffectPosInfo();
            posInfo.readClip(newPosInfos);
            posInfo.setCenterX(5000.0f);
            posInfo.setCenterY(5000.0f);
            posInfo.writeClip(newPosInfos);

            result = StoryboardClips.updateClipModel(
                    engine.getStoryboard(), index, clip, effect, newPosInfos);
        } else {
            // 其余情况使用原定位参数
            result = StoryboardClips.updateClipModel(
                    engine.getStoryboard(), index, clip, effect, posInfos);
        }

        // Only successful updates are recorded, and this list is the payload createModifies
        // reports.
        if (result) {
            resultClips.add(clip);
        }
        return result;
    }

    /** 检查非模板来源 */
    public boolean hasNonTemplateSource() {
        // Like getTemplateName, this reads overrideState when busy and baseState otherwise. A null
        // state or an empty path does not count as a non-template source.
        BackgroundInfo state = isBusy() ? overrideState : baseState;
        if (state == null) return false;
        String path = state.picPath;
        return isNonTemplatePath(path);
    }

    public final boolean isNonTemplatePath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // A path counts as non-template when it lacks the ROOT_PREFIX text followed by
        // TEMPLATE_DIR. The literal here equals ROOT_PREFIX.
        return !path.contains("JallaRix/" + TEMPLATE_DIR);
    }

    /** 判断两个尺寸的宽高比是否相同 */
    public final boolean isSameAspect(VeMSize a, VeMSize b) {
        // Ratios within 0.04 count as equal: 1000x1000 (1.0) and 1000x980 (about 1.020) match. A
        // zero height gives infinity or NaN, and that never passes the comparison.
        float ratioA = (1.0f * a.width) / a.height;
        float ratioB = (1.0f * b.width) / b.height;
        return Math.abs(ratioA - ratioB) < 0.04;
    }

    // ======================== 变更描述 ========================

    @Override
    public List<BaseOperate.Modify> createModifies() {
        // With no override state and applyAll false, needsEngineRebuild is false and no modifies
        // are reported, even if clips were updated.
        if (!needsEngineRebuild()) {
            return null;
        }
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, resultClips));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        // The refresh scope follows applyAll only, so per-clip mode with applyAll false still asks
        // for a single-clip refresh.
        if (applyAll) {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        } else {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP;
        }
        return event;
    }

    // ======================== 配置 ========================

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return overrideState != null || applyAll;
    }

    @Override
    public int getOperateId() {
        return 8;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    /** 获取操作片段的索引 */
    public int getClipIndex() {
        return clipIndex;
    }

}
