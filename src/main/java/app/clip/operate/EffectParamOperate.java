/*
 * Sets the parameters of a fixed effect type on one clip or on all clips, with the complex path
 * restoring earlier values. executeSimple applies newParams and executeComplex applies undoParams,
 * both through applyToClips. In all-clips mode, applyToClips backs up the clip list into
 * originalClips before the first apply. On the complex path it matches current clips to that
 * backup by unique id and re-applies each backup's track values. applyParams clears or copies
 * parameters onto the clip and pushes them to the storyboard, collecting successes in resultClips
 * for the update modify.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.effect3.StoryboardClips;
import app.effect4.EffectPropertyUtils;
import jallarix.engine.clip.QEffect;

/**
 * 片段效果参数变更操作
 * <p>
 * 更改指定片段（或全部片段）的特效参数，使用旧值支持 undo。
 */
public class EffectParamOperate extends BaseClipOperate {
    /** 特效类型 ID */
    public static final int EFFECT_TYPE_ID = 105;
    /** 操作片段的索引 */
    public int clipIndex;

    /** 新的特效参数（应用时使用） */
    public int[] newParams;

    /** 旧的特效参数（undo 时恢复） */
    public int[] undoParams;

    /** 是否应用到全部片段 */
    public boolean applyToAll;

    /** 全部模式下是否跳过当前片段 */
    public boolean skipSelected = false;

    /** 是否启用 */
    public boolean enabled = true;
    /**
     * Backup read by the all-clips complex path. It is filled from the live list at most once
     * while it is null or empty, or it is set from outside through setOriginalClips.
     */
    public List<ClipModelV2> originalClips;
    /**
     * Clips changed by the latest execute. It is cleared at the start of each execute and is the
     * payload of the update modify.
     */
    public List<ClipModelV2> resultClips = new ArrayList<>();

    /**
     * @param clipIndex     操作片段的索引
     * @param newParams     新特效参数（应用时使用）
     * @param undoParams    旧特效参数（undo 时恢复）
     * @param applyToAll    是否应用到全部片段
     */
    public EffectParamOperate(int clipIndex, int[] newParams, int[] undoParams,
                             boolean applyToAll) {
        this.clipIndex = clipIndex;
        this.applyToAll = applyToAll;
        this.newParams = newParams;
        this.undoParams = undoParams;
    }

    @Override
    public boolean needsEngineRebuild() {
        // A rebuild is needed only while enabled, and then only when undo values exist or all
        // clips are targeted.
        return enabled && (this.undoParams != null || applyToAll);
    }

    /**
     * 应用特效参数到单个片段
     */
    public final boolean applyParams(IEngine engine, int index, ClipModelV2 clip, int[] params) {
        boolean success = false;
        // The return value of this add call is checked against 0, and any other value ends the
        // method before the clip's parameters change.
        int effectHandle = StoryboardClips.addEffectAtStart(engine.getStoryboard(), index,
                "assets_android://jallarix/imageeffect/0x4B00000000080001.xyt", EFFECT_TYPE_ID);
        if (effectHandle != 0) {
            return false;
        }

        // A null params array clears the clip's third params and repeats the add with a null path.
        // It counts as success without checking that second result.
        if (params == null) {
            // 清除参数
            clip.setThirdParams(null);
            StoryboardClips.addEffectAtStart(engine.getStoryboard(), index, null, EFFECT_TYPE_ID);
            success = true;
        } else {
            // 应用参数
            copyParams(clip, params);
            // copyParams writes params into the posY values of the clip's third params, and that
            // same array is sent to the storyboard. Only a 0 result marks success.
            int result = StoryboardClips.setEffectParams(engine.getStoryboard(), index,
                    EFFECT_TYPE_ID, clip.getThirdParams());
            if (result == 0) {
                success = true;
            }
        }
        if (success) {
            resultClips.add(clip);
        }
        return success;
    }

    /**
     * 遍历片段，应用特效参数
     */
    public final boolean applyToClips(IEngine engine, int[] params, boolean shouldSkipFirstClip) {
        List<ClipModelV2> clips = engine.getClipApi().getClipList();
        // In single-clip mode the given params go to clipIndex on either path, so undo here
        // depends entirely on undoParams.
        if (!applyToAll) {
            // 非全部模式：只操作当前片段
            if (clips.size() <= clipIndex) {
                return false;
            } else {
                ClipModelV2 clip = clips.get(clipIndex);
                if (!shouldSkipFirstClip) {
                    return applyParams(engine, clipIndex, clip, params);
                } else {
                    return applyParams(engine, clipIndex, clip, params);
                }
            }
        } else {
            // 全部模式：先备份原始片段状态
            if (!isApplied()) {
                // The backup is skipped when a non-empty list is already present, which preserves
                // a list passed in through setOriginalClips.
                if (originalClips == null || originalClips.size() == 0) {
                    originalClips = ClipModelV2.cloneList(clips);
                }
            }

            if (!shouldSkipFirstClip) {
                // 应用到所有片段
                for (int i = 0; i < clips.size(); i++) {
                    // skipSelected leaves only the selected clip out of the all-clips apply.
                    if (skipSelected && i == clipIndex) {
                        continue; // 跳过当前选中片段
                    }
                    ClipModelV2 clip = clips.get(i);
                    applyParams(engine, i, clip, params);
                }
            } else {
                // 按 uniqueId 匹配当前片段，恢复原始参数
                for (int i = 0; i < originalClips.size(); i++) {
                    ClipModelV2 original = originalClips.get(i);
                    for (ClipModelV2 current : clips) {
                        if (Objects.equals(current.getUniqueId(), original.getUniqueId())) {
                            applyParams(engine, i, current, original.getTrackValues());
                            break;
                        }
                    }
                }
            }
        }
        // All-clips mode returns true whatever the individual applyParams results were.
        return true;
    }

    /** 将参数数组复制到片段的 thirdparams 中 */
    public final void copyParams(ClipModelV2 clip, int[] params) {
        // A params array longer than the clip's third params throws. A shorter one leaves the
        // remaining posY values unchanged.
        for (int i = 0; i < params.length; i++) {
            clip.getThirdParams()[i].posY = params[i];
        }
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, resultClips));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        if (applyToAll) {
            PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
            return event;
        } else {
            // For a single clip, the effect of EFFECT_TYPE_ID with argument 0 is looked up on the
            // storyboard clip. If found, only that clip effect is refreshed; otherwise everything
            // is.
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(engine.getStoryboard().getClip(clipIndex) , EFFECT_TYPE_ID, 0);
            PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
            if (effect != null) {
                event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIPEFFECT;
                event.clipIndex = clipIndex;
                event.effect = effect;
            } else {
                event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
            }
            return event;
        }
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        resultClips.clear();
        return applyToClips(engine, newParams, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        resultClips.clear();
        return applyToClips(engine, undoParams, true);
    }

    @Override
    public int getOperateId() {
        return 16;
    }

    /** 设置原始片段列表 */
    public void setOriginalClips(List<ClipModelV2> clips) {
        // Replaces the backup, which the all-clips path keeps as long as it is non-empty.
        this.originalClips = clips;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }
}
