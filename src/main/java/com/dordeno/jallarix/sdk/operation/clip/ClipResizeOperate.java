/*
 * Editing operation that sets the storyboard's preview size and writes clip attributes back to
 * every clip, adding a fill transform per clip when fillMode is set. executeSimple uses the
 * targetSize given at construction and executeComplex uses size set through setSize; both pass
 * through applyResize. createModifies and createRefreshEvent ask the engine to reload clips,
 * refresh effects and rebuild the player, seeking to the time held in refreshType.
 */
package com.dordeno.jallarix.sdk.operation.clip;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.kit.KitClipAttribute;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect4.StoryboardUtils;

import app.effect3.StoryboardClips;

import app.effect.model.EffectSegment;

import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

import app.media3.SizeUtil;

public class ClipResizeOperate extends BaseClipOperate {
    public int clipIndex;
    public boolean enabled;

    public VeMSize size;

    public VeMSize targetSize;
    public int refreshType;
    public boolean keepRatio;

    public boolean propRatioSelected;

    public boolean fillMode; //是否为裁剪到填充模式

    /**
     * The size argument goes into targetSize, ratio into keepRatio and currentTime into
     * refreshType. The size field stays null until setSize is called, so executeComplex returns
     * false before then.
     */
    public ClipResizeOperate(int clipIndex, VeMSize size, boolean ratio, int currentTime, boolean propRatioSelected, boolean fillMode) {
        this.enabled = true;
        this.clipIndex = clipIndex;
        targetSize = size;
        refreshType = currentTime;
        keepRatio = ratio;
        this.propRatioSelected = propRatioSelected;
        this.fillMode = fillMode;
        setBizPlayerFrom(3);
    }

    /**
     * Returns false if the storyboard, the target size or the clip at clipIndex is missing; after
     * that it always returns true, because errors inside the per-clip loop are caught. The
     * clipIndex parameter shadows the field.
     */
    public final boolean applyResize(IEngine engine, int clipIndex, VeMSize targetSize) {
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }
        if (targetSize == null) {
            return false;
        }
        QClip clip = StoryboardClips.getClip(storyboard, clipIndex);
        if (clip == null) {
            return false;
        }
        clip.setProperty(12321, Boolean.TRUE);
        // Passes the inverse of keepRatio, so keeping the ratio sets false.
        StoryboardUtils.setFlagSet(storyboard, !keepRatio);
        StoryboardUtils.setPreviewSize(storyboard, targetSize);

        List<ClipModelV2> clipModels = engine.getClipApi().getClipList();
        int count = StoryboardClips.getClipCount(storyboard);
        int clipSize = clipModels == null ? 0 : clipModels.size();
        // The per-clip pass runs only when the engine's clip list and the storyboard agree on a
        // non-zero count, so index i refers to the same clip in both.
        if (count > 0 && count == clipSize) {
            // Created once outside the loop, these lists keep growing, so the parameters applied
            // for clip i hold entries for clips 0 through i.
            List<EffectPosInfo> propRatioOld = new ArrayList<>();
            List<ClipModelV2> propRatioNewClipInfo = new ArrayList<>();
            List<EffectPosInfo> propRatioNew = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each clip has its own try, so one failing clip prints its stack trace and the
                // loop moves on to the next.
                try {
                    KitClipAttribute at = clipModels.get(i).getAttributes();
                    // The selection flag is saved into every clip, not only the one at clipIndex.
                    at.setPropRatioSelected(propRatioSelected);
                    ClipAttributeUtils.saveClipAttribute(at, StoryboardClips.getClip(storyboard, i));

                    // 裁剪到填充模式
                    if (fillMode) {
                        ClipModelV2 clipModelV2 = clipModels.get(i).clone();
                        //资源效果
                        VeMSize screenSize = engine.getPlayerApi().getDisplaySize();
                        EffectPosInfo oldPos = new EffectPosInfo();
                        oldPos.readClip(clipModelV2.getParams());
                        float degree = oldPos.getZDegree();
                        VeMSize originalRawSize = engine.getClipApi().getClipSize(i);
                        VeMSize contentSize = SizeUtil.fitSizeRotated(originalRawSize,
                                screenSize, degree);

                        VeMSize canvasSize = SizeUtil.fitSizeWithin(originalRawSize, screenSize);
                        float currentRatio;
                        // Degrees of 90 or 270 compare content width to canvas height; for
                        // example, content 1080 wide over canvas 1920 tall gives 0.5625. At 0 or
                        // 180 the two heights are compared instead.
                        boolean flag = (degree % 180 != 0);//旋转90和270后，视频和屏幕宽高交换
                        if (flag) {
                            currentRatio = 1.0f * contentSize.width / canvasSize.height;
                        } else {
                            currentRatio = 1.0f * contentSize.height / canvasSize.height;
                        }
                        //旧资源效果保存
                        EffectSegment[] srcParams = clipModelV2.getParams();
                        // The segments are copied into new objects so the original effect is read
                        // from copies rather than the clone's own array.
                        EffectSegment[] params = new EffectSegment[srcParams.length];
                        for (int j = 0; j < srcParams.length; j++) {
                            params[j] = new EffectSegment(srcParams[j].posX, srcParams[j].posY, srcParams[j].label);
                        }
                        //旧资源效果做修改，用于保存
                        EffectPosInfo clipEffect = new EffectPosInfo();
                        clipEffect.readClip(clipModelV2.getFirstParams());

                        //旧资源效果
                        EffectPosInfo srcClipEffect = new EffectPosInfo();
                        srcClipEffect.readClip(params);
                        // Width and height become 10000 times currentRatio, 5625 for 0.5625, and
                        // the center becomes (5000, 5000); the degree is taken from the original
                        // effect.
                        clipEffect.setWidth(10000 * currentRatio);
                        clipEffect.setHeight(10000 * currentRatio);
                        clipEffect.setCenterX(5000);
                        clipEffect.setCenterY(5000);
                        clipEffect.setDegree(srcClipEffect.getDegree());

                        //保存处理数据
                        propRatioNew.add(clipEffect); //保存资源变换后的效果
                        // The old effect is stored as a clone so later edits to srcClipEffect do
                        // not reach the list.
                        propRatioOld.add(srcClipEffect.clone());//保存原始资源效果
                        propRatioNewClipInfo.add(clipModels.get(i).clone());
                        ClipOperateParams params1 = new ClipOperateParams(propRatioNewClipInfo, propRatioNew, propRatioOld, ClipOperateParams.Type.FILL);
                        // Applied inside the loop, once for each clip processed in fill mode.
                        params1.apply(engine);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public int getOperateType() {
        return 6;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSize(VeMSize size) {
        this.size = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The exact inverse of needsEngineRebuild: an enabled operation asks for a rebuild, a disabled
     * one for a reload.
     */
    public boolean needsReload() {
        return !enabled;
    }

    @Override
    public boolean needsEngineRebuild() {
        return enabled;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return applyResize(engine, clipIndex, targetSize);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return applyResize(engine, clipIndex, size);
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        modifyList.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        modifyList.add(new BaseOperate.EffectModify());
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        event.seekTime = refreshType;
        return event;
    }

}
