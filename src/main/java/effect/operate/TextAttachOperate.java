/*
 * Sets or removes one text animation on an effect for every text bubble. Slot types 1, 2 and 3
 * match the model's hover, in and out animation. applyToEngine first records the ID and duration
 * each slot holds. It then either clears one slot or reads the new file's info and assigns it. A
 * type-1 file becomes the hover animation, while type-2 and type-3 files get the in and out
 * durations split so they fit the effect's destination range. revertFromEngine writes the recorded
 * IDs back to all three slots, and positive durations too. Each engine write is mirrored in the
 * model's textAnimInfo, and revert relies on the snapshot taken by the last apply.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

public class TextAttachOperate extends EffectOperate {
    public int trackIndex;
    /**
     * ID to attach; zero or less means the slot named by attachType is cleared.
     */
    public long attachId;
    /**
     * Slot used only when clearing; when attaching, the slot comes from the file's own type.
     */
    public int attachType;
    public String filePath;
    /**
     * Duration that replaces the file's design time; -1 keeps the design time.
     */
    public int designTimeOverride;
    public boolean optional;
    public boolean looping;

    /**
     * IDs that slots 2, 3 and 1 held when apply last ran; revert writes them back, and 0 means the
     * slot was empty.
     */
    public long attachIdType2;
    public long attachIdType3;
    public long attachIdType1;

    /**
     * Durations recorded with those IDs; -1 means the slot was empty, and revert sends only values
     * above 0 to the engine.
     */
    public long durationType2 = -1;
    public long durationType3 = -1;
    public long durationType1 = -1;
    /**
     * Count of bubbles each slot write is repeated for: 1 by default, or the bubble list's size
     * when the model has one. A size of 0 turns every loop into a no-op.
     */
    public int bubbleCount = 1;

    public TextAttachOperate(EffectDataModel model, int index, long attachId, int attachType, String filePath, int designTimeOverride, boolean optional, boolean looping) {
        // Kept by reference, not cloned, so apply and revert change the caller's textAnimInfo
        // directly.
        this.effectDataModel = model;
        this.trackIndex = index;
        this.attachId = attachId;
        this.attachType = attachType;
        this.filePath = filePath;
        this.designTimeOverride = designTimeOverride;
        this.optional = optional;
        this.looping = looping;

        if (null != model) {
            if (null != model.getScaleRotateViewState() && null != model.getScaleRotateViewState().mTextBubbleInfo
                    && null != model.getScaleRotateViewState().mTextBubbleInfo.mTextBubbleList) {
                bubbleCount = model.getScaleRotateViewState().mTextBubbleInfo.mTextBubbleList.size();
            }
        }
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        modelList.add(this.effectDataModel);
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, this.getEffectType(), modelList));
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshListener(IEngine engine) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(
                engine.getStoryboard(), getEffectType(), trackIndex);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = effect;
        return refreshEvent;
    }

    @Override
    public boolean applyToEngine(IEngine engine) throws CloneNotSupportedException {
        super.applyToEngine(engine);
        // Without a destination range there is nothing to fit the animation into. A missing effect
        // or a range of length 0 also ends in false, at the bottom.
        if (effectDataModel == null || effectDataModel.getDestVeRange() == null) {
            return false;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(
                engine.getStoryboard(), getEffectType(), trackIndex);

        long destRange = effectDataModel.getDestVeRange().getLength();

        int ret = 0;
        if (null != effect && effectDataModel.getDestVeRange().getLength() > 0) {
            effect.setProperty(4172, false);

            // Slot IDs are read fresh on every apply, so a second apply replaces the snapshot that
            // revert will restore.
            attachIdType2 = effect.getTextAttachID(2);
            attachIdType3 = effect.getTextAttachID(3);
            attachIdType1 = effect.getTextAttachID(1);

            if (0 != attachIdType2) {
                // Uses the model's recorded duration and falls back to the engine's only when the
                // model's value is 0 or less.
                durationType2 = effectDataModel.textAnimInfo.getInAnimDuration() <= 0
                        ? effect.getTextAttachDuration(2) : effectDataModel.textAnimInfo.getInAnimDuration();
            }

            if (0 != attachIdType3) {
                durationType3 = effectDataModel.textAnimInfo.getOutAnimDuration() <= 0
                        ? effect.getTextAttachDuration(3) : effectDataModel.textAnimInfo.getOutAnimDuration();
            }

            if (0 != attachIdType1) {
                durationType1 = effectDataModel.textAnimInfo.getHoverAnimDuration() <= 0
                        ? effect.getTextAttachDuration(1) : effectDataModel.textAnimInfo.getHoverAnimDuration();
            }

            // attachId <= 0 means remove. The slot is cleared on every bubble, and the model's ID
            // and duration for that type are zeroed. Only the last bubble's result decides
            // success.
            if (attachId <= 0) {
                for (int i = 0; i < bubbleCount; i++) {
                    ret = effect.setTextAttachID(attachType, 0, i);
                }

                if (2 == attachType) {
                    effectDataModel.textAnimInfo.setInAnimId(0);
                    effectDataModel.textAnimInfo.setInAnimDuration(0);
                } else if (3 == attachType) {
                    effectDataModel.textAnimInfo.setOutAnimId(0);
                    effectDataModel.textAnimInfo.setOutAnimDuration(0);
                } else if (1 == attachType) {
                    effectDataModel.textAnimInfo.setHoverAnimId(0);
                    effectDataModel.textAnimInfo.setHoverAnimDuration(0);
                }

                return ret == 0;
            }

            QEffect.QEffectTextAttachFileInfo fileInfo = new QEffect.QEffectTextAttachFileInfo();
            // The file info gives the animation's slot type and design time; a failed read returns
            // false before anything is written.
            ret = QEffect.getTextAttachFileInfo(filePath, fileInfo);

            if (ret != 0) {
                return false;
            }

            if (1 == fileInfo.type) {
                // Type-1 file: the ID is set bubble by bubble and stops at the first non-zero
                // result, after earlier bubbles were already set.
                for (int i = 0; i < bubbleCount; i++) {
                    ret = effect.setTextAttachID(1, attachId, i);
                    if (ret != 0)
                        return false;
                }
                effectDataModel.textAnimInfo.setHoverAnimId(attachId);

                // With an override, the engine duration is set to it. Without one, only the model
                // records the file's design time and the engine keeps its duration.
                if (designTimeOverride != -1) {
                    for (int i = 0; i < bubbleCount; i++) {
                        ret = effect.setTextAttachDuration(1, designTimeOverride, i);
                        if (ret != 0)
                            return false;
                    }
                    effectDataModel.textAnimInfo.setHoverAnimDuration(designTimeOverride);
                } else {
                    effectDataModel.textAnimInfo.setHoverAnimDuration(fileInfo.designTime);
                }
            } else if (2 == fileInfo.type ||
                    3 == fileInfo.type) {
                // remap duration
                boolean inEffect = 2 == fileInfo.type;

                // Engine durations of slots 2 and 3 are the starting values; a slot that no branch
                // below changes keeps its engine duration.
                long durationIn = effect.getTextAttachDuration(2);
                long durationOut = effect.getTextAttachDuration(3);
                QEffect.QEffectTextAttachFileInfo infoIn = new QEffect.QEffectTextAttachFileInfo();
                QEffect.QEffectTextAttachFileInfo infoOut = new QEffect.QEffectTextAttachFileInfo();

                // A failed file-info lookup for either existing ID aborts before any write.
                if (attachIdType2 > 0) {
                    ret = effect.getTextAttachFileInfoById(attachIdType2, infoIn);
                    if (ret != 0)
                        return false;
                }

                if (attachIdType3 > 0) {
                    ret = effect.getTextAttachFileInfoById(attachIdType3, infoOut);
                    if (ret != 0)
                        return false;
                }

                long timeDetectorTotal = destRange;
                long inDuration = durationIn;
                long outDuration = durationOut;

                // The override replaces the design time in every calculation below.
                if (designTimeOverride != -1) {
                    fileInfo.designTime = designTimeOverride;
                }

                long designInDuration = 0;
                long designOutDuration = 0;

                if (!(attachIdType2 <= 0 && attachIdType3 <= 0)) {
                    // both
                    if (attachIdType2 > 0 && attachIdType3 > 0) {
                        if (inEffect) {
                            if ((fileInfo.designTime + durationType3) <= timeDetectorTotal) {
                                inDuration = fileInfo.designTime;
                            } else {
                                float rate = (float) fileInfo.designTime / (float) (fileInfo.designTime + durationType3);
                                inDuration = (long) ((float) timeDetectorTotal * rate);
                                rate = (float) durationType3 / (float) (fileInfo.designTime + durationType3);
                                outDuration = (long) ((float) timeDetectorTotal * rate);
                            }
                        } else {
                            if ((fileInfo.designTime + durationType2) > timeDetectorTotal) {
                                //scale current
                                float rate = (float) durationType2 / (float) (fileInfo.designTime + durationType2);
                                inDuration = (long) ((float) timeDetectorTotal * rate);
                                rate = (float) fileInfo.designTime / (float) (durationType2 + fileInfo.designTime);
                                outDuration = (long) ((float) timeDetectorTotal * rate);
                            } else {
                                // others unchanged
                                outDuration = fileInfo.designTime;
                            }
                        }
                    } else if (attachIdType2 > 0 && attachIdType3 <= 0) {
                        // Only the in slot is occupied. A new in-file is capped at the range. A
                        // new out-file shares the range with the recorded in duration when the two
                        // overflow, and otherwise takes its own design time.
                        if (inEffect) {
                            inDuration = Math.min(fileInfo.designTime, timeDetectorTotal);

                        } else {
                            if ((fileInfo.designTime + durationType2) > timeDetectorTotal) {
                                //scale current
                                float rate = (float) durationType2 / (float) (fileInfo.designTime + durationType2);
                                inDuration = (long) ((float) timeDetectorTotal * rate);
                                rate = (float) fileInfo.designTime / (float) (durationType2 + fileInfo.designTime);
                                outDuration = (long) ((float) timeDetectorTotal * rate);
                            } else {
                                outDuration = fileInfo.designTime;
                            }
                        }
                    } else if (attachIdType2 <= 0 && attachIdType3 > 0) {
                        // Only the out slot is occupied, which mirrors the case above with the
                        // roles of in and out swapped.
                        if (inEffect) {
                            if ((fileInfo.designTime + durationType3) > timeDetectorTotal) {
                                // scale current
                                float rate = (float) fileInfo.designTime / (float) (fileInfo.designTime + durationType3);
                                inDuration = (long) ((float) timeDetectorTotal * rate);
                                rate = (float) durationType3 / (float) (fileInfo.designTime + durationType3);
                                outDuration = (long) ((float) timeDetectorTotal * rate);
                            } else {
                                // others unchanged
                                inDuration = fileInfo.designTime;
                            }
                        } else {
                            outDuration = Math.min(fileInfo.designTime, timeDetectorTotal);
                        }
                    }
                } else {
                    // Neither slot is occupied. The new file's duration is capped at the range,
                    // for example design 3000 and range 2000 give 2000. The other value is 0 but
                    // is never written, since the writes below cover only occupied slots or the
                    // new file's slot.
                    inDuration = inEffect ? Math.min(fileInfo.designTime, timeDetectorTotal) : 0;
                    outDuration = inEffect ? 0 : Math.min(fileInfo.designTime, timeDetectorTotal);
                }

                designInDuration = inDuration;
                designOutDuration = outDuration;

                // The new ID is set on every bubble before any duration is written, stopping at
                // the first failure.
                for (int i = 0; i < bubbleCount; i++) {
                    ret = effect.setTextAttachID(fileInfo.type, attachId, i);
                    if (ret != 0)
                        return false;
                }

                if (2 == fileInfo.type) {
                    effectDataModel.textAnimInfo.setInAnimId(attachId);
                } else {
                    effectDataModel.textAnimInfo.setOutAnimId(attachId);
                }

                // A slot's duration is written when it already held an animation or is the slot
                // being set, so an occupied neighbour also gets its rebalanced duration. The long
                // values are cast to int.
                if (attachIdType2 > 0 || 2 == fileInfo.type) {
                    for (int i = 0; i < bubbleCount; i++) {
                        ret = effect.setTextAttachDuration(2, (int) designInDuration, i);
                        if (ret != 0)
                            return false;
                    }

                    effectDataModel.textAnimInfo.setInAnimDuration((int) designInDuration);
                }

                if (attachIdType3 > 0 || 3 == fileInfo.type) {
                    for (int i = 0; i < bubbleCount; i++) {
                        ret = effect.setTextAttachDuration(3, (int) designOutDuration, i);
                        if (ret != 0)
                            return false;
                    }

                    effectDataModel.textAnimInfo.setOutAnimDuration((int) designOutDuration);
                }
            }

            // Reached when every write returned 0. A file type other than 1, 2 or 3 skips every
            // write, and ret then still holds the file-info read's 0.
            return ret == 0;
        }

        return false;
    }

    @Override
    public boolean revertFromEngine(IEngine engine) throws CloneNotSupportedException {
        super.revertFromEngine(engine);
        int ret;
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getEffectType(), trackIndex);
        if (effect == null) {
            return false;
        }

        // Restores the slots in the order in, out, hover, stopping at the first failed write,
        // which leaves later slots with their applied values.
        for (int i = 0; i < bubbleCount; i++) {
            ret = effect.setTextAttachID(2, attachIdType2, i);
            if (ret != 0) {
                return false;
            }
        }

        effectDataModel.textAnimInfo.setInAnimId(attachIdType2);
        // Only positive recorded durations go to the engine, but the model always takes the
        // recorded value, which is -1 for a slot that was empty.
        if (durationType2 > 0) {
            for (int i = 0; i < bubbleCount; i++) {
                ret = effect.setTextAttachDuration(2, (int) durationType2, i);
                if (ret != 0) {
                    return false;
                }
            }
        }
        effectDataModel.textAnimInfo.setInAnimDuration((int) durationType2);

        for (int i = 0; i < bubbleCount; i++) {
            ret = effect.setTextAttachID(3, attachIdType3, i);
            if (ret != 0) {
                return false;
            }
        }

        effectDataModel.textAnimInfo.setOutAnimId(attachIdType3);
        if (durationType3 > 0) {
            for (int i = 0; i < bubbleCount; i++) {
                ret = effect.setTextAttachDuration(3, (int) durationType3, i);
                if (ret != 0) {
                    return false;
                }
            }
        }
        effectDataModel.textAnimInfo.setOutAnimDuration((int) durationType3);

        for (int i = 0; i < bubbleCount; i++) {
            ret = effect.setTextAttachID(1, attachIdType1, i);
            if (ret != 0) {
                return false;
            }
        }
        effectDataModel.textAnimInfo.setHoverAnimId(attachIdType1);

        if (durationType1 > 0) {
            // The hover duration uses the overload without a bubble index, unlike the per-bubble
            // loops for the other slots.
            ret = effect.setTextAttachDuration(1, (int) durationType1);
            if (ret != 0) {
                return false;
            }
        }
        effectDataModel.textAnimInfo.setHoverAnimDuration((int) durationType1);

        return true;
    }

    @Override
    public boolean hasNewModel() {
        // Reports the optional flag from the constructor, not whether any model changed.
        return optional;
    }

    @Override
    public int getEffectType() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateCode() {
        return 24;
    }

    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isMergeable() {
        return false;
    }
}
