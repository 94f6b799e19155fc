/*
 * Applies a crop rectangle and a transform to one storyboard clip and mirrors them onto a cloned
 * clip model. executeSimple sets both properties, collects the effects in the clip's range into
 * modifyEffects, sets a third flag, and only then copies the rectangle and transform into the
 * clone. For smart or quick crop types it also sets one more property, chosen by whether the clip
 * is video. createModifies reports the clone and the effects as updated, and createRefreshEvent
 * reopens just this clip.
 */
package app.clip.operate;

import app.effect3.StoryboardClips;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QRect;

public class ClipTransformOperate extends BaseClipOperate {
    public final int clipIndex;
    public final QRect cropRect;
    public final QTransformInfo transform;
    public final int refreshIndex;

    /**
     * A clone of the caller's model, so updates made here do not touch the caller's object; it
     * stays null if cloning throws.
     */
    public ClipModelV2 clip;

    public ClipTransformOperate(int clipIndex, QRect cropRect, QTransformInfo transform, ClipModelV2 clip, int refreshIndex) {
        this.clipIndex = clipIndex;
        this.cropRect = cropRect;
        this.transform = transform;
        this.refreshIndex = refreshIndex;
        try {
            this.clip = clip.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        setBizPlayerFrom(4);
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }
        QClip clip = storyboard.getClip(this.clipIndex);
        // Both properties are always set; continuing needs both statuses to be 0.
        int result1 = clip.setProperty(12380, this.cropRect);
        int result2 = clip.setProperty(12379, this.transform);
        if (result1 == 0 && result2 == 0) {
            List<EffectDataModel> effects = new ArrayList<>();
            // Effects are gathered only after both sets succeed; a failed collection returns false
            // with crop and transform already set on the clip.
            if (!StoryboardClips.collectEffectsInRange(engine, this.clipIndex, effects)) {
                return false;
            }
            if (!effects.isEmpty()) {
                this.modifyEffects.addAll(effects);
            }
            // The model copy is updated only after this third set returns 0.
            if (clip.setProperty(12381, true) == 0) {
                this.clip.clipRect = this.cropRect;
                this.clip.transformInfo = this.transform;
                // For smart or quick crops, video clips get a false flag and other clips a full
                // rectangle of 0 to 10000 on each side; that status decides success.
                if (this.clip.cropType == ClipModelV2.CropType.CROP_SMART
                        || this.clip.cropType == ClipModelV2.CropType.CROP_QUICK) {
                    if (this.clip.isVideo()) {
                        result2 = clip.setProperty(12378, false);
                    } else {
                        result2 = clip.setProperty(12314, new QRect(0, 0, 10000, 10000));
                    }
                    if (result2 == 0) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        // Every path with a nonzero status, or a failed crop follow-up, ends here with false.
        return false;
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
    public boolean needsStoryboard() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        List<ClipModelV2> clips = new ArrayList<>();
        clips.add(this.clip);
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, clips));
        modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, this.modifyEffects));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN;
        event.clipIndex = this.clipIndex;
        // -1 leaves the event's default seek time.
        if (this.refreshIndex != -1) {
            event.seekTime = this.refreshIndex;
        }
        return event;
    }

    @Override
    public int getOperateType() {
        return 58;
    }

    public ClipModelV2 getClip() {
        return clip;
    }

    public int getClipIndex() {
        return this.clipIndex;
    }
}
