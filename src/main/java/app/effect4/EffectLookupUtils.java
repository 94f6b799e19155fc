/*
 * Static helpers that sit between the editor's EffectDataModel objects and engine effects held in
 * a storyboard's data clip. They find effects by group index or uuid and read their paths, ranges,
 * opacity and transforms. They also write models back onto effects, set volumes in bulk, trim key
 * frames to a new range, drive layer painting on box and paint effects, and size new bubble or
 * animated-frame effects from a style file. Return codes pass engine results through: 0 means
 * success, and the helpers also return 1 or 2 of their own when input is missing.
 */
package app.effect4;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import app.EngineFacade;
import app.effect.model.KeyFrameRange;
import app.effect.model.TextEffectStyle;
import app.media.DisplayConfig;
import app.media.EffectConstants;
import app.media3.MediaFileUtils;
import app.media3.RangeUtil;
import app.media3.RectUtil;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.EffectTrackInfo;
import com.dordeno.mobile.engine.model.effect.PaintItem;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QDrawLayerPaintPen;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTemplateGroupInfo;
import jallarix.engine.base.QTextMulInfo;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QBoxEffect;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over engine effects: finding effects and their models in clips and the
 * storyboard, box effects, layer paint and applying a model to an effect.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectLookupUtils {
    /**
     * Mutes storyboard effects in groups 1 and 62, except the one whose index equals
     * mainAudioVolume, and mutes every effect in groups 4 and 11. It always returns 0, because the
     * setVolume results are not checked.
     */
    public static int updateAllEffects(QStoryboard storyboard, int defaultSoundVolume, int mainAudioVolume) {
        int brushClipCnt = EffectValueUtils.getStoryboardEffectCount(storyboard, 1);

        for (int i = 0; i < brushClipCnt; i++) {
            if (mainAudioVolume != i) {
                EffectUtils.setVolume(EffectModelBuildUtils.getStoryboardEffect(storyboard, 1, i), 0);

            }

        }

        int fxAudioClipCnt = EffectValueUtils.getStoryboardEffectCount(storyboard, 62);
        for (int i = 0; i < fxAudioClipCnt; i++) {
            if (mainAudioVolume != i) {
                EffectUtils.setVolume(EffectModelBuildUtils.getStoryboardEffect(storyboard, 62, i), 0);
            }
        }

        int soundEffectCount = EffectValueUtils.getStoryboardEffectCount(storyboard, 4);
        for (int i = 0; i < soundEffectCount; i++) {
            EffectUtils.setVolume(EffectModelBuildUtils.getStoryboardEffect(storyboard, 4, i), 0);
        }

        int recordIndexCount = EffectValueUtils.getStoryboardEffectCount(storyboard, 11);
        for (int i = 0; i < recordIndexCount; i++) {
            EffectUtils.setVolume(EffectModelBuildUtils.getStoryboardEffect(storyboard, 11, i), 0);
        }

        return 0;
    }



    /**
     * Copies a PaintItem into an engine pen and starts a paint line on the effect. Length-like
     * values are passed through RectUtil.scaleFloatInverse with the surface width, so pen must be
     * non-null and vesize must have a width. A null effect returns 2; otherwise the engine's
     * result is returned.
     */
    public static int startLayerPaint(QEffect effect, PaintItem pen, VeMSize vesize) {
        if (effect == null) {
            return 2;
        }

        QDrawLayerPaintPen qDrawLayerPaintPen = new QDrawLayerPaintPen();
        qDrawLayerPaintPen.nType = pen.nType;
        // For pen type 5 only the line thickness is taken from the item. Colour, dash, glow and
        // feathering are forced to the fixed values in the else branch.
        if (qDrawLayerPaintPen.nType != 5) {
            qDrawLayerPaintPen.fLineThickness = RectUtil.scaleFloatInverse(pen.fLineThickness, vesize.width, 1);
            qDrawLayerPaintPen.nLineColor = pen.nLineColor;
            qDrawLayerPaintPen.nLineType = pen.nLineType;
            qDrawLayerPaintPen.fDottedLine = RectUtil.scaleFloatInverse(pen.fDottedLine, vesize.width, 1);
            qDrawLayerPaintPen.bEnableLight = pen.bEnableLight;
            qDrawLayerPaintPen.fLightRadius = RectUtil.scaleFloatInverse(pen.fLightRadius, vesize.width, 1);
            qDrawLayerPaintPen.nLightColor = pen.nLightColor;
            qDrawLayerPaintPen.fEdgeFeathering = pen.fEdgeFeathering;
        } else {
            qDrawLayerPaintPen.fLineThickness = RectUtil.scaleFloatInverse(pen.fLineThickness, vesize.width, 1);
            qDrawLayerPaintPen.nLineType = 0;
            qDrawLayerPaintPen.nLineColor = -1;
            qDrawLayerPaintPen.fDottedLine = 0f;
            qDrawLayerPaintPen.bEnableLight = false;
            qDrawLayerPaintPen.fLightRadius = 0f;
            qDrawLayerPaintPen.nLightColor = -1;
            qDrawLayerPaintPen.fEdgeFeathering = 0;
        }
        return effect.startLayerPaintLine(qDrawLayerPaintPen);
    }

    /* 裁剪特效 */
    public static void trimEffectRange(QEffect qEffect, EffectDataModel model, QRange qRange, VeMSize vesize) {
        // Key frames are only rebuilt when the new range length differs from the effect's current
        // one. A change that only moves the start leaves model.keyFrames as they were.
        if (qEffect == null || qRange == null) {
            return;
        }
        // The effect's current range must be present, since range.get(1) is read without a null
        // check.
        QRange range = (QRange) qEffect.getProperty(4315);
        if (range.get(1) != qRange.get(1)) {
            /* 裁剪关键帧 */
            if (model.keyFrames != null) {
                ArrayList<KeyFrameRange> arrayList = new ArrayList<>();
                // Kept key frames are changed in place: their time from the old start is rebased
                // onto the new start. For example, with old start 0, new start 1000 and length
                // 3000, a frame at 2500 becomes
                // 1500, a frame at 4000 becomes 3000 (both ends are inclusive), and a frame at
                // 4200 is dropped.
                for (KeyFrameRange keyFrame : model.keyFrames) {
                    int oldStart = range.get(0);
                    int start = qRange.get(0);
                    int time = oldStart + keyFrame.relativeTime;
                    // keep only key frames inside the new range, shifted to its start
                    if (time >= start && time <= qRange.get(1) + start) {
                        keyFrame.setRelativeTime(time - start);
                        arrayList.add(keyFrame);
                    }
                }

                // The filtered list replaces the model's list before it is written to the effect.
                // Frames outside the new range are therefore removed from the engine as well.
                model.keyFrames = arrayList;
                EffectTransformUtils.setKeyFrames(qEffect, model, false, vesize);
                // After the write, the list is read back from the effect at the model's
                // destination position and sorted by time. This keeps model.keyFrames in the
                // engine's own form and order rather than in the order of the filtered list.
                if (model.keyFrames.size() > 0) {
                    List<KeyFrameRange> keyFrameRanges = EffectKeyFrameBuildUtils.buildKeyFrames(model.getDestVeRange().getPosition(), qEffect,
                            EffectPositionUtils.getEffectPosInfo(qEffect, vesize), vesize);
                    Collections.sort(keyFrameRanges); // 根据关键帧时间排一下序
                    model.keyFrames = new ArrayList<>(keyFrameRanges);
                }
            }
        }
    }

    /**
     * Builds the default position of a text bubble from a style file laid out for destSize. It
     * returns null on an empty path, a non-positive size, a failed style create or any missing
     * level of text info. The style's destroy is called on each return path once the style has
     * been constructed.
     */
    public static EffectPosInfo createBubblePosInfo(String stylePath, VeMSize destSize) {
        if (TextUtils.isEmpty(stylePath)
                || destSize == null || destSize.width <= 0 || destSize.height <= 0) {
            return null;
        }
        int displayMode = QUtils.getLayoutMode(destSize.width, destSize.height);
        QStyle pStyle = new QStyle();
        int attr = pStyle.create(stylePath, null, displayMode);
        if (attr != 0) {
            pStyle.destroy();
            return null;
        }

        // The text info is requested for the current display locale, mapped to an LCID. Which
        // bubble region comes back can depend on that language.
        int qLang = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
        QTextMulInfo qTextMulInfo = pStyle.getTextMulInfo(EngineFacade.getQEngine(),
                new QSize(destSize.width, destSize.height), qLang);
        if (qTextMulInfo == null || qTextMulInfo.mTextCount == 0) {
            pStyle.destroy();
            return null;
        }

        if (qTextMulInfo.mMultiBTInfo == null) {
            pStyle.destroy();
            return null;
        }

        if (qTextMulInfo.mMultiBTInfo.length < 1) {
            pStyle.destroy();
            return null;
        }
        // Only the first bubble template is used, even when the style holds several texts.
        QBubbleTemplateInfo qBubbleTemplateInfo = qTextMulInfo.mMultiBTInfo[0].mBTInfo;

        if (qBubbleTemplateInfo == null) {
            pStyle.destroy();
            return null;
        }

        QRect rectF = qBubbleTemplateInfo.mBubbleRegion;
        if (rectF == null) {
            pStyle.destroy();
            return null;
        }

        EffectPosInfo effectPosInfo = new EffectPosInfo();
        // The region is taken as display-size coordinates, and the bubble's rotation becomes the Z
        // angle.
        effectPosInfo.setRectByDisplaySize(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), destSize);
        effectPosInfo.setZDegree(qBubbleTemplateInfo.mBubbleRotation);

        pStyle.destroy();

        return effectPosInfo;
    }

    public static String getEffectPath(QStoryboard storyboard, int group, int index) {
        QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, group, index);
        return EffectPropertyUtils.getSourcePath(qEffect);
    }

    /**
     * Moves an effect found by group and index within the storyboard's data clip to newIndex. Any
     * negative argument, missing clip or missing effect returns 1; otherwise the engine's move
     * result is returned.
     */
    public static int moveEffectInStoryboard(QStoryboard storyboard, int group, int index, int newIndex) {
        if (storyboard == null || group < 0 || index < 0 || newIndex < 0) {
            return 1;
        }
        QClip qClip = storyboard.getDataClip();
        if (qClip == null) {
            return 1;
        }
        QEffect qEffect = EffectPropertyUtils.getClipEffectByGroup(qClip, group, index);
        if (qEffect == null) {
            return 1;
        }
        return qClip.moveEffect(qEffect, newIndex);
    }

    /**
     * Reads the effect's media source property and returns its source as a String. It returns null
     * when the property or the source is absent. The storyboard is only checked for null.
     */
    public static String getEffectSourcePath(QStoryboard storyboard, QEffect qEffect) {
        if (storyboard == null || qEffect == null) {
            return null;
        }
        Object fileSourceProp = qEffect.getProperty(4111);
        if (fileSourceProp == null) {
            return null;
        }
        QMediaSource mediaSource = ((QMediaSource) fileSourceProp);
        Object source = mediaSource.getSource();
        if (source == null) {
            return null;
        }
        return (String) source;
    }

    /**
     * The instanceof test is false for null too, so a null or non-box effect returns 2.
     */
    public static int moveBoxEffect(QEffect boxEffect, QEffect qEffect, int clipIndex) {
        if (boxEffect instanceof QBoxEffect == false || qEffect == null) {
            return 2;
        }
        return ((QBoxEffect) boxEffect).moveEffect(qEffect, clipIndex);
    }

    public static int switchBoxEffectStatus(QEffect boxEffect, boolean enable) {
        if (boxEffect instanceof QBoxEffect == false) {
            return 2;
        }
        return ((QBoxEffect) boxEffect).switchEffectStatus(enable);
    }

    /**
     * Undo or redo of the last layer paint step. It returns 0 whenever the effect is non-null,
     * whatever the engine did.
     */
    public static int layerPaintUndoRedo(QEffect qEffect, boolean bUndo) {
        if (qEffect == null) {
            return 2;
        }
        if (bUndo) {
            qEffect.layerPaintUndo();
        } else {
            qEffect.layerPaintRedo();
        }
        return 0;
    }

    /**
     * 按关键帧中心点和宽高比例计算矩形
     */
    public static QRect getKeyFrameRect(QKeyFrameTransformData.Value value, QRect rect) {
        // Builds a rectangle of rect's size scaled by the key frame's ratios and centred on the
        // key frame point. For example, centre x 100 with width 40 and widthRatio 0.5 gives left
        // 90 and right 110. A null rect or one with zero width or height returns null.
        if (rect == null) {
            return null;
        }
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        if (width == 0 || height == 0) {
            return null;
        }
        int x = value.x;
        int y = value.y;
        float widthRatio = value.widthRatio;
        float heightRatio = value.heightRatio;
        return new QRect((int) (x - width * widthRatio / 2.0f),
                (int) (y - height * heightRatio / 2.0f),
                (int) (x + width * widthRatio / 2.0f),
                (int) (y + height * heightRatio / 2.0f));
    }

    public static void setEffectVolumes(QStoryboard storyboard, VeMSize displaySize, int volume) {
        // Sets one volume on every effect of group 6 and then group 20 in the storyboard's data
        // clip. The displaySize argument is not read.
        int count = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), 6);
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            EffectUtils.setVolume(EffectPropertyUtils.getClipEffectByGroup(storyboard.getDataClip(), 6, i), volume);
        }
        int count2 = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), 20);
        if (count2 <= 0) {
            return;
        }
        for (int i = 0; i < count2; i++) {
            EffectUtils.setVolume(EffectPropertyUtils.getClipEffectByGroup(storyboard.getDataClip(), 20, i), volume);
        }
    }

    /**
     * Both storyboard lookups search only the storyboard's data clip, and both return null for a
     * null storyboard.
     */
    public static QEffect getEffectByUuidInStoryboard(QStoryboard storyboard, String uuid) {
        if (storyboard == null) {
            return null;
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectByUuid2(qClip, uuid);
    }

    public static QEffect getEffectByGroupInStoryboard(QStoryboard storyboard, int groupId, int clipIndex) {
        if (storyboard == null) {
            return null;
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectByGroup(qClip, groupId, clipIndex);
    }

    /**
     * Opens the style only to read its template group info and destroys it before returning. The
     * result of create is not checked.
     */
    public static QTemplateGroupInfo getTemplateGroupInfo(String stylePath) {
        QStyle qStyle = new QStyle();
        qStyle.create(stylePath, null, 0);
        QTemplateGroupInfo groupInfo = qStyle.getTemplateGroupInfo();
        qStyle.destroy();
        return groupInfo;
    }

    public static QEffect getEffectInGroup(QClip qClip, int group, int index) {
        if (qClip == null || index < 0) {
            return null;
        }
        // The engine needs the category as well as the group, so it is derived from the group with
        // EffectConstants.getParamCategory.
        return qClip.getEffectByGroup(EffectConstants.getParamCategory(group), group, index);
    }

    public static QEffect getEffectByUuid2(QClip qClip, String effectID) {
        if (qClip == null || TextUtils.isEmpty(effectID)) {
            return null;
        }
        return qClip.getEffectByUuid(effectID);
    }

    public static QEffect getEffectByGroup(QClip qClip, int group, int terminalId) {
        if (qClip == null || terminalId < 0) {
            return null;
        }
        int paramCategory = EffectConstants.getParamCategory(group);
        return qClip.getEffectByGroup(paramCategory, group, terminalId);
    }

    public static QTransformInfo getTransformInfo(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        // It returns null when the property is absent or is not a QTransformInfo.
        Object property = qEffect.getProperty(4373);
        if (property != null && property instanceof QTransformInfo) {
            return (QTransformInfo) property;
        }
        return null;
    }

    public static float getEffectOpacity(QEffect qEffect) {
        if (qEffect == null) {
            return 1.0f;
        }
        // A missing effect or property reads as fully opaque, 1.0.
        Object propertyValue = qEffect.getProperty(4164);
        return (propertyValue != null) ? (float) propertyValue : 1.0f;
    }

    /**
     * 获取多个effect特效
     */
    public static ArrayList<EffectDataModel> getEffectModels(QClip qClip, int groupId,
                                                             VeMSize displaySize) {

        // Never returns null: a null clip or an empty group gives an empty list. Effects whose
        // model cannot be built are skipped, so a list position need not equal the engine index.
        ArrayList<EffectDataModel> arrayList = new ArrayList<>();
        if (qClip == null) {
            return arrayList;
        }
        int effectCountByGroup = EffectPropertyUtils.getEffectCountByGroup(qClip, groupId);
        if (effectCountByGroup <= 0) {
            return arrayList;
        }
        for (int i = 0; i < effectCountByGroup; i++) {
            QEffect qEffect = EffectPropertyUtils.getClipEffectByGroup(qClip, groupId, i);
            EffectDataModel model = EffectModelBuildUtils.buildEffectDataModel(qEffect, groupId, displaySize);
            if (model != null) {
                arrayList.add(model);
            }
        }
        return arrayList;
    }

    public static ArrayList<EffectDataModel> getEffectModelsFromStoryboard(QStoryboard storyboard, int groupId,
                                                                           VeMSize displaySize) {
        if (storyboard == null) {
            return new ArrayList<>();
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectModels(qClip, groupId, displaySize);
    }

    /**
     * Sizes a new animated-frame effect to about a third of the display area, keeping the aspect
     * ratio of the style's own rectangle, and centres it. The result is capped at 80% of the
     * display width, or else of its height. For example, on 1080x1920 with a 200x100 source the
     * ratio is 0.5 and the target area is 691200. That gives width 1175 and height 587, capped to
     * 864 and 431, so the rectangle runs from (108, 744) to (972, 1175).
     */
    public static ScaleRotateViewState createScaledViewState(String stylePath,
                                                             VeMSize displaySize) {
        if (TextUtils.isEmpty(stylePath)
                || displaySize == null || displaySize.width <= 0 || displaySize.height <= 0) {
            return null;
        }
        ScaleRotateViewState state = EffectModelBuildUtils.buildAnimatedFrameState(stylePath, displaySize);
        if (state == null) {
            return null;
        }

        // Only GIF styles keep the minimum duration from the style; any other style gets 0.
        if (!MediaFileUtils.isGifName(stylePath)) {
            state.mMinDuration = 0;
        }

        Rect rect = state.mEffectPosInfo.getRectByDisplaySize(displaySize);
        float viewWidth = rect.width();
        float viewHeight = rect.height();

        // A degenerate source rectangle returns null rather than dividing by a zero width.
        if (viewHeight <= 0 || viewWidth <= 0) {
            return null;
        }
        // 动图的默认大小为 storyboard画幅的1/3
        float targetSize = (displaySize.width * displaySize.height) / 3f;
        if (targetSize > 0) {
            float wt = (float) viewHeight / viewWidth;
            int newViewWidth = (int) Math.sqrt(targetSize / wt);
            int newViewHeight = (int) (wt * newViewWidth);

            if (newViewWidth > displaySize.width * 0.8f) {
                // Dividing by the overshoot factor shrinks the other side by the same proportion.
                // The compound assignment truncates back to int.
                newViewHeight /= newViewWidth / (displaySize.width * 0.8f);
                newViewWidth = (int) (displaySize.width * 0.8f);
            } else if (newViewHeight > displaySize.height * 0.8f) {
                newViewWidth /= newViewHeight / (displaySize.height * 0.8f);
                newViewHeight = (int) (displaySize.height * 0.8f);
            }

            float left = (displaySize.width - newViewWidth) / 2f;
            float right = (int) (left + newViewWidth);
            float top = (int) ((displaySize.height - newViewHeight) / 2f);
            float bottom = top + newViewHeight;

            RectF rectF = new RectF(left, top, right, bottom);
            state.mEffectPosInfo.setRectByDisplaySize(rectF, displaySize);
        }
        return state;
    }


    //将EffectDataModel应用到QEffect
    public static int applyModelToEffect(QEffect effect, EffectDataModel model,
                                         VeMSize displaysize, boolean isAudio) {
        // Writes a model onto an engine effect step by step: state, position, attributes, source,
        // original window size, alpha, volume and group-specific extras. It stops at the first
        // failing step. A null effect, an empty path, a failed applyModel or a null text style
        // give 1; later failures return the engine's code.
        if (effect == null || TextUtils.isEmpty(model.getEffectPath())) {
            return 1;
        }
        int ret;

        // For group 20 with file type 1, a non-default speed is applied first, together with the
        // keep-tone flag.
        if (model.groupId == 20) {
            if (model.fileType == 1) {
                if (model.speed != 1.0f) {
                    EffectValueUtils.applyAlpha(effect, model.speed, model.keepTone);
                }
            }
        }


        /* 事件状态 */
        ret = EffectValueUtils.applyModel(effect, model, displaysize, false, false);
        if (ret != 0) {
            return 1;
        }

        /* 轨迹 */
        EffectTrackInfo trackInfo = model.trackInfo;
        // model.keyFrames must be non-null here. With key frames or an active track, the original
        // position is written, since animation is measured from it; otherwise the current
        // on-screen position is written.
        if (model.keyFrames.size() > 0) {
            ret = EffectValueUtils.applyPosInfo(effect, model.getScaleRotateViewState().getOriginEffectPosInfo(),
                    false, model, displaysize, isAudio);
        } else if (trackInfo != null && trackInfo.isTrack()) {
            ret = EffectValueUtils.applyPosInfo(effect, model.getScaleRotateViewState().getOriginEffectPosInfo(),
                    false, model, displaysize, isAudio);
        } else {
            ret = EffectValueUtils.applyPosInfo(effect, model.getScaleRotateViewState().mEffectPosInfo, false, model, displaysize
                    , isAudio);
        }

        if (ret != 0) {
            return ret;
        }

        // The text style is built for every group, but its bold flag is only used by the
        // special-type-one branch further down.
        TextEffectStyle textEffectStyle = buildTextBubbleParams(model.getScaleRotateViewState());
        if (textEffectStyle == null) {
            return 1;
        }

        ClipAttributeUtils.setEffectAttribute(model.effectAttribute, effect);
        /* 文件源 */
        if (!EffectConstants.isSpecialTypeOne(model.groupId)) {
            ret = effect.setProperty(4104,
                    new QMediaSource(0, false, model.getEffectPath()));
        } else {
            ret = EffectKeyFrameInsertUtils.setTextBubbleSources(effect, null, model.getScaleRotateViewState().mTextBubbleInfo, displaysize);
        }
        if (ret != 0) {
            return ret;
        }

        /* 原始窗口 */
        QPoint qPoint = new QPoint();
        qPoint.x = displaysize.width;
        qPoint.y = displaysize.height;
        ret = effect.setProperty(4110, qPoint);
        if (ret != 0) {
            return ret;
        }

        /* 子项透明度 */
        ret = EffectValueUtils.setInPointFactor(effect, model.alpha);
        if (ret != 0) {
            return ret;
        }
        //如果获取和设置的主音量不一致才去设置
        int mainVolume = Math.round(model.alpha * 100);
        if (model.groupId == 20 || model.groupId == 3 || model.groupId == 8) {
            if (model.mainAudioVolume != mainVolume) {
                ret = setSubItemProperty(effect, model.mainAudioVolume);
                if (ret != 0) {
                    return ret;
                }
            }
        }

        //设置远景马赛克的类型
        if (model.groupId == 40) {
            EffectTransformUtils.setSubItemStyle(effect, model.mosaicInfo, model.getEffectPath());
        }

        // The model records whether the effect ended up with a file source.
        model.isHadAudio = EffectPropertyUtils.hasFileSource(effect);

        if (EffectConstants.isSpecialTypeOne(model.groupId)) {
            ret = EffectValueUtils.setEffectFlag(effect, textEffectStyle.isBold());
            if (ret != 0) {
                return ret;
            }
            if (ret != 0) {
                return ret;
            }
        }

        // For group 20 the final return value is the mask result. The mute, loop and fade calls
        // that follow do not change ret.
        if (model.groupId == 20) {
            if (model.effectRect != null) {
                int rectRet = EffectModelBuildUtils.setRectAndTransform(effect, model.effectRect, model.transformInfo);
                if (rectRet != 0) {
                    return rectRet;
                }
            }
            ret = EffectAudioUtils.setMask(effect, model.maskInfo, true);
            if (model.fileType == 1) {
                if (model.isMute()) {
                    EffectValueUtils.setEffectFlag(effect, true);
                }
                if (model.isLooping()) {
                    EffectValueUtils.setFlagEnabled(effect, true);
                }
                if (model.getVolumeFade() != 0.0f) {
                    EffectValueUtils.setEffectValue(effect, model.getVolumeFade());
                }
            }
        }
        return ret;
    }

    /**
     * Gathers a bubble's text settings into a TextEffectStyle. It returns null only when the state
     * or its style path is null. Font, text, stroke, shadow and alignment are set only when a
     * bubble item exists. The title is the style path, and bold comes from isAnimOn.
     */
    public static TextEffectStyle buildTextBubbleParams(ScaleRotateViewState viewState) {
        if (viewState == null || viewState.mStylePath == null) {
            return null;
        }

        TextEffectStyle qStyle = new TextEffectStyle();

        TextBubbleInfo.TextBubbleItem textBubble = viewState.getTextBubble();
        if (textBubble != null) {
            qStyle.setFontSize((int) textBubble.fontSize);
            qStyle.setFontName(textBubble.fontName);
            qStyle.setText(textBubble.text);
            qStyle.setStroke(textBubble.strokeInfo);
            qStyle.setShadow(textBubble.shadowInfo);
            qStyle.setAlignment(textBubble.textAlignment);
        }
        qStyle.setTitle(viewState.mStylePath);
        qStyle.setBold(viewState.isAnimOn());
        return qStyle;
    }

    /**
     * True when either curve info carries a non-empty key.
     */
    public static boolean hasSourcePath(EffectDataModel model) {
        return ((model.getCurveInfoAlt() != null && !TextUtils.isEmpty(model.getCurveInfoAlt().key)) ||
                (model.getCurveInfo() != null && !TextUtils.isEmpty(model.getCurveInfo().key)));
    }

    /**
     * True only when the model has a non-empty music point list.
     */
    public static boolean hasMusicPoints(EffectDataModel effectDataModel) {
        return effectDataModel.musicPoints != null
                && effectDataModel.musicPoints.pointList != null
                && !effectDataModel.musicPoints.pointList.isEmpty();
    }

    /**
     * Writes scale as property entry 1 on the effect's sub-item of type 15 at layer 0. The
     * sub-item is created first if it is missing, and a failure to create it returns that failure
     * code.
     */
    public static int setSubItemProperty(QEffect qEffect, int scale) {
        int retCode = ensureSubItemEffect(qEffect);
        if (retCode != 0) {
            return retCode;
        }
        QEffect subEffectVideo = qEffect.getSubItemEffect(15, 0f);
        QStyle.QEffectPropertyData qEffectPropertyData = new QStyle.QEffectPropertyData();
        qEffectPropertyData.mID = 1;
        qEffectPropertyData.mValue = scale;

        return subEffectVideo.setProperty(4129, qEffectPropertyData);
    }

    /**
     * When no type 15 sub-item exists, one is added from the bundled asset and the engine's result
     * is returned at once. Otherwise it is looked up again and 1 is returned if it is gone.
     */
    public static int ensureSubItemEffect(QEffect qEffect) {
        QEffect subEffect = qEffect.getSubItemEffect(15, 0f);
        if (subEffect == null) {
            QEffect.QEffectSubItemSource subItemSource = new QEffect.QEffectSubItemSource();
            subItemSource.m_fLayerID = 0f;
            subItemSource.m_nEffectMode = 0;
            subItemSource.m_nEffctSubType = QEffect.getSubItemType(5404319552845578251L);
            subItemSource.m_nFrameType = 1;
            subItemSource.m_mediaSource = new QMediaSource(0, false, "assets_android://jallarix/collage/0x4B000000000F000B.xyt");
            return qEffect.setSubItemSource(subItemSource);
        }
        subEffect = qEffect.getSubItemEffect(15, 0f);
        if (subEffect == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Marks the model as having sub-items when any sub-item source lies in the 1001 to 2000 range.
     * It marks them enabled as soon as one of those sub-items is found enabled; otherwise the
     * model ends with enabled false.
     */
    public static void updateSubItemState(QEffect qEffect, EffectDataModel model) {
        QEffect.QEffectSubItemSource[] sources = EffectPositionUtils.getSubItemSourcesInRange(qEffect, 1001, 2000);
        boolean hasSubItem = sources != null && sources.length > 0;
        model.setHasSubItem(hasSubItem);
        if (hasSubItem) {
            for (QEffect.QEffectSubItemSource source : sources) {
                QEffect subItemEffect = qEffect.getSubItemEffect(source.m_nEffctSubType, 0.0f);
                if (subItemEffect != null) {
                    Boolean enabled = (Boolean) subItemEffect.getProperty(4362);
                    // a missing flag counts as enabled
                    if (enabled == null || enabled) {
                        model.setSubItemEnabled(true);
                        return;
                    }
                }
            }
        }
        model.setSubItemEnabled(false);
    }

    /**
     * isSource picks which range property is read through EffectValueUtils.getRangeProperty.
     * qEffect must be non-null, and a missing property gives null rather than an empty range.
     */
    public static VeRange getEffectRange(boolean isSource, QEffect qEffect) {
        Object property = qEffect.getProperty(EffectValueUtils.getRangeProperty(isSource, qEffect));
        if (property == null) {
            return null;
        }
        return RangeUtil.toVeRange((QRange) property);
    }
}
