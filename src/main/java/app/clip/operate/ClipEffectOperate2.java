/*
 * Applies a clip effect of the configured type to one clip or to every clip, writes the matching
 * effect field on each clip model, and reports the changed models as one update. executeSimple and
 * executeComplex both clear resultClips and go through applyToClips, which calls applyEffectParam
 * or replaceEffectParam for each clip. applyEffectParam adds the effect at the start, may set an
 * external source path, then applies parameters; replaceEffectParam only applies parameters. The
 * first pass uses param, and the second pass uses secondParam for a single clip or each backed-up
 * clip's own stored effect under applyToAll. That backup is taken only while isBusy() is true, so
 * the second pass over all clips needs an earlier run that took it.
 */
package app.clip.operate;

import android.text.TextUtils;

import app.clip.TrackGroup;
import app.effect3.StoryboardClips;
import app.effect4.EffectKeyFrameBuildUtils;
import app.effect4.EffectPropertyUtils;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

/***
 * 素材特效
 *
 */
public class ClipEffectOperate2 extends BaseClipOperate {
    /**
     * 特效类型
     */
    public int type = 61;

    /**
     * 作用素材的索引，仅在对指定素材生效时使用
     */
    public int clipIndex;

    /**
     * 处理参数
     */
    public TrackGroup param;

    /**
     * 撤投参数
     */
    public TrackGroup secondParam;

    /**
     * 针对所有素材生效
     */
    public boolean applyToAll;

    /**
     * 是否为替换
     */
    public boolean replace;

    /**
     * 已修改的素材
     */
    public List<ClipModelV2> resultClips = new ArrayList<>();

    /**
     * 备份素材
     */
    public List<ClipModelV2> backupClips;

    public boolean forceEffect;

    public boolean keepChecked = false;

    public boolean dirty = false;

    /**
     * 构造函数
     *
     * @param clipIndex 对应索引
     * @param param     特效参数
     */
    public ClipEffectOperate2(int clipIndex, TrackGroup param, TrackGroup secondParam, boolean applyToAll) {
        this.clipIndex = clipIndex;
        // secondParam stays null when none is given. canUndo() is then true only with applyToAll.
        this.param = new TrackGroup(param);
        if (secondParam != null) {
            this.secondParam = new TrackGroup(secondParam);
        }
        this.applyToAll = applyToAll;
    }

    /**
     * 应用特效参数
     *
     * @param engine 工程引擎
     * @param index  对应素材索引
     * @param param  效果参数
     * @return 是否成功
     */
    public final boolean applyEffectParam(IEngine engine, int index, ClipModelV2 clip, TrackGroup param) {
        // getParamKey turns a null group into an empty key. An empty key still lets the effect be
        // added below, but it skips the applyEffectAt step.
        String key = getParamKey(param);

        // ret holds the engine status: 0 means success, and any other value ends the method with
        // false without touching the clip model.
        int ret = StoryboardClips.addEffectAtStart(engine.getStoryboard(), index, key, getType());

        // 更新特效路径
        if (!TextUtils.isEmpty(param.getTitle()) && 60 == getType()) {
            // For type 60 with a non-empty title, the effect at group position 0 of this clip is
            // looked up and the title becomes its external source path. A non-zero status returns
            // false before parameters are applied.
            QEffect qEffect = EffectPropertyUtils.getClipEffectByGroup(
                    engine.getStoryboard().getClip(index), getType(), 0);
            ret = EffectKeyFrameBuildUtils.setExternalSourcePath(qEffect, param.getTitle());
            if (ret != 0) {
                return false;
            }
        }

        // 特效添加成功且key不为空时才设置参数
        if (ret == 0 && !TextUtils.isEmpty(key)) {
            // Parameters go to the same clip index and effect type once the effect has been added.
            ret = StoryboardClips.applyEffectAt(engine.getStoryboard(), index, param, getType());
        }

        // The clip model is updated only after every engine step returned 0, with the sticker effect for type 61
        // and the filter effect for other types.
        if (ret == 0) {

            // 参数存储必须与素材存储的参数保存一致
            if (getType() == 61) {
                clip.setStickerEffect(param);
            } else {
                clip.setFilterEffect(param);
            }
            // resultClips collects each model updated in this run, and createModifies reports that
            // list.
            resultClips.add(clip);

            return true;
        }

        return false;
    }

    /**
     * 替换特效参数
     *
     * @param engine 工程引擎
     * @param index  对应素材索引
     * @param param  效果参数
     * @return 是否成功
     */
    public final boolean replaceEffectParam(IEngine engine, int index, ClipModelV2 clip, TrackGroup param) {
        // Replace mode applies parameters to the clip's effect without adding one first. It has no
        // external source path step and no empty-key check.
        int ret = StoryboardClips.applyEffectAt(engine.getStoryboard(), index, param, getType());
        if (ret == 0) {
            // 参数存储必须与素材存储的参数保存一致
            if (getType() == 61) {
                clip.setStickerEffect(param);
            } else {
                clip.setFilterEffect(param);
            }
            resultClips.add(clip);

            return true;
        }

        return false;
    }

    /**
     * 根据条件对素材应用效果
     *
     * @param engine     工程引擎
     * @param useSecond  是否使用备用参数操作
     * @return 是否成功
     */
    public final boolean applyToClips(IEngine engine, boolean useSecond) {
        // dataModel is the engine's clip list, and the apply methods edit its models in place.
        List<ClipModelV2> dataModel = engine.getClipApi().getClipList();

        if (applyToAll) {
            // 若首次执行，备份素材列表
            if (isBusy()) {
                // The backup is taken only on the first run, while isBusy() is true. Later runs reuse
                // it.
                backupClips = ClipModelV2.cloneList(dataModel);
            }

            // The per-clip return values are ignored, so with applyToAll this method returns true
            // even when a clip fails. Only clips that succeeded end up in resultClips.
            if (!useSecond) {
                for (int i = 0; i < dataModel.size(); i++) {
                    if (replace) {
                        replaceEffectParam(engine, i, dataModel.get(i), param);
                    } else {
                        applyEffectParam(engine, i, dataModel.get(i), param);
                    }
                }
            } else {
                // The second pass walks the backup and reapplies each clip's own effect of this type at the
                // same index. It relies on the backup from the first run.
                for (int i = 0; i < backupClips.size(); i++) {
                    ClipModelV2 clip = backupClips.get(i);
                    // Example: with type 61 each backed-up clip's sticker effect is reapplied;
                    // with any other type its filter effect is reapplied.
                    TrackGroup backupParam = getType() == 61 ? clip.getStickerEffect() : clip.getFilterEffect();
                    if (replace) {
                        replaceEffectParam(engine, i, clip, backupParam);
                    } else {
                        applyEffectParam(engine, i, clip, backupParam);
                    }
                }
            }
        } else {
            // Example: with 3 clips, clipIndex 3 returns false before any engine call.
            if (dataModel.size() <= this.clipIndex) {
                return false;
            }

            ClipModelV2 clip = dataModel.get(clipIndex);
            if (!useSecond) {
                return replace ?
                        replaceEffectParam(engine, clipIndex, clip, param) :
                        applyEffectParam(engine, clipIndex, clip, param);
            } else {
                // The single-clip second pass uses secondParam at the same clipIndex, in the same
                // add-or-replace mode as the first pass.
                return replace ?
                        replaceEffectParam(engine, clipIndex, clip, secondParam) :
                        applyEffectParam(engine, clipIndex, clip, secondParam);
            }
        }

        return true;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // Cleared so that createModifies() reports only the clips changed by this run.
        resultClips.clear();

        return applyToClips(engine, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        // Cleared for the same reason as in executeSimple; this pass then runs with useSecond set
        // to true.
        resultClips.clear();

        return applyToClips(engine, true);
    }

    @Override
    public boolean canUndo() {
        // Undo is offered when there is a second parameter set for the single clip, or when all
        // clips are affected and the second pass can restore from the backup.
        return secondParam != null || applyToAll;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> res = new ArrayList<>();
        // All changed models go out as a single update record, and the record is given the
        // resultClips field itself.
        res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, resultClips));
        return res;
    }

    @Override
    public boolean needsEngineRebuild() {
        // The engine is not rebuilt and the player size is kept, so only the refresh event follows
        // this operation.
        return false;
    }

    @Override
    public boolean skipPlayerResize() {
        return true;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        // The effect is looked up at clipIndex even under applyToAll. A missing effect or
        // applyToAll gives a full refresh with no index or effect attached; otherwise both are
        // attached.
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(
                StoryboardClips.getClip(engine.getStoryboard(), clipIndex), getType(), 0);

        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        if (effect == null || applyToAll) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        } else {
            if (replace) {
                refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
            } else {
                refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
            }
            refreshEvent.clipIndex = clipIndex;
            refreshEvent.effect = effect;
        }
        return refreshEvent;
    }

    @Override
    public int getOperateType() {
        return 19;
    }

    /**
     * 获取作用特效
     *
     * @return 特效key
     */
    public final String getParamKey(TrackGroup trackGroup) {
        // A null group gives an empty string, never null.
        return (trackGroup != null) ? trackGroup.key : "";
    }

    public int getType() {
        // The type defaults to 61. It selects the engine effect group and which model field is
        // written and read back: the sticker effect for 61, the filter effect for any other value.
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TrackGroup getSecondParam() {
        return secondParam;
    }

    public TrackGroup getParam() {
        return param;
    }

    public boolean isReplace() {
        // Set before execution, this flag switches every per-clip call between adding and
        // replacing.
        return replace;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public boolean isKeepChecked() {
        return keepChecked;
    }

    public void setKeepChecked(boolean keepChecked) {
        this.keepChecked = keepChecked;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isForceEffect() {
        return forceEffect;
    }

    public void setForceEffect(boolean forceEffect) {
        this.forceEffect = forceEffect;
    }
}
