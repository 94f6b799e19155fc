/*
 * Reads and updates theme data on an engine storyboard: the theme id, the front and back covers
 * with their titles, and the text effects in groups 5 and -8. Each storyboard or effect value is
 * fetched by a numeric property id and cast to the expected type. The theme-id check gates the
 * list builders, which return empty lists when no valid theme is present. Title text comes from
 * the bubble source and falls back to the title's user data. Subtitle models carry a time range,
 * text, template path and view state for each title or effect. The write path runs the other way:
 * updateCoverTitle rebuilds a cover title from a model's state, and applyModelToEffect and
 * applyStateToEffect push a state's position and text back into an effect.
 */
package app.effect4;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.EngineFacade;
import app.TemplateListenerHelper;
import app.effect3.StoryboardClips;
import app.effects.BubbleSubtypes;
import app.media.DisplayConfig;
import app.media3.RectUtil;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.EngineSubtitleInfoModel;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QThemeClipList;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.clip.QUserData;
import jallarix.engine.cover.QCover;
import jallarix.engine.cover.QTitleInfo;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;

/**
 * Holds static helpers only, with no instance state; every method works on the storyboard, cover
 * or effect passed in.
 */
public class ThemeUtil {
    /**
     * Log tag used by buildAllSubtitleModels.
     */
    public static final String TAG = "QEThemeUtil";

    /**
     * Returns 0 when the storyboard is null or the property is unset; the property is read as a
     * boxed Long, so an absent value arrives as null.
     */
    public static long getThemeId(QStoryboard storyboard) {
        if (storyboard == null)
            return 0;
        Long themeId = (Long) storyboard.getProperty(16394);
        return themeId != null ? themeId : 0;
    }


    /**
     * 是否是主题id
     */
    public static boolean isValidTheme(QStoryboard storyboard) {
        long themeId = getThemeId(storyboard);
        // Only ids above this fixed threshold count as a theme, so the 0 returned for a null
        // storyboard or a missing property always fails the check.
        return themeId > 72057594037927936L;
    }

    /**
     * Returns null for a null storyboard or an invalid theme; otherwise asks QStyle for the clip
     * list using the storyboard's own engine and its theme id.
     */
    public static QThemeClipList getThemeClipList(QStoryboard storyboard) {
        if (storyboard == null || !isValidTheme(storyboard)) {
            return null;
        }
        return QStyle.getThemeClipList(storyboard.getEngine(), getThemeId(storyboard));
    }

    /**
     * True only when the front-cover property is set; a null storyboard gives false.
     */
    public static boolean hasCover(QStoryboard storyboard) {
        QCover qCover = getCover(storyboard);
        return qCover != null;
    }

    /**
     * True only when the back-cover property is set; a null storyboard gives false.
     */
    public static boolean hasBackCover(QStoryboard storyboard) {
        QCover backCover = getBackCover(storyboard);
        return backCover != null;
    }

    /**
     * Reads the front-cover property and casts it; null for a null storyboard or an absent
     * property.
     */
    public static QCover getCover(QStoryboard storyboard) {
        if (storyboard == null)
            return null;
        Object property = storyboard.getProperty(16392);
        if (property != null) {
            return (QCover) property;
        }
        return null;
    }

    /**
     * Same as getCover but reads the back-cover property id.
     */
    public static QCover getBackCover(QStoryboard storyboard) {
        if (storyboard == null)
            return null;
        Object property = storyboard.getProperty(16393);
        if (property != null) {
            return (QCover) property;
        }
        return null;
    }


    /****
     * 获取片头片尾标题文本
     *
     * @param titleIndex    片头可能有多个标题，需要不同的标题索引
     */
    public static String getTitleText(QClip qClip, int titleIndex) {
        // Stays empty for any clip that is not a QCover, including null, because instanceof is
        // false for null.
        String text = "";

        if (qClip instanceof QCover) {
            QCover qCover = (QCover) qClip;
            QBubbleTextSource title = qCover.getTitle(titleIndex);
            text = resolveTitleText(qCover, titleIndex, title);
        }
        return text;
    }


    /****
     * 构造片头或片尾的文本列表
     */
    public static List<EngineSubtitleInfoModel> buildSubtitleModels(QCover qCover, EngineSubtitleInfoModel.GroupType groupType, VeMSize stageSize) {
        // Gives one model per title, in title order, with mIndex equal to the title index; a null
        // cover, a null stage size or a title count of zero or less gives an empty list.
        List<EngineSubtitleInfoModel> titleDataModelList = new ArrayList<>();
        if (qCover == null || stageSize == null) {
            return titleDataModelList;
        }

        int titleCount = qCover.getTitleCount();
        if (titleCount <= 0) {
            return titleDataModelList;
        }

        for (int i = 0; i < titleCount; i++) {
            // The title defaults are looked up for the current display locale, converted to an
            // lcid.
            int lcidForLocale = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
            QTitleInfo qTitleInfo = qCover.getTitleDefaultInfo(i, lcidForLocale);
            EngineSubtitleInfoModel titleDataModel = new EngineSubtitleInfoModel();
            titleDataModel.mTimeVeRange = BubbleSubtypes.getTitleTimeRange(qTitleInfo);
            titleDataModel.mText = getTitleText(qCover, i);
            titleDataModel.setGroupType(groupType);
            titleDataModel.mIndex = i;
            // -1 marks a title that has no default info or no bubble info, so no static preview
            // position is known.
            titleDataModel.previewPos = -1;
            if (qTitleInfo != null && qTitleInfo.bubbleInfo != null) {
                titleDataModel.previewPos = qTitleInfo.bubbleInfo.mBubbleStaticPos;
            }
            QBubbleTextSource bubbleTextSource = qCover.getTitle(i);
            // The template path and view state are set only when the title has a bubble source;
            // the style is then applied only if a state was built.
            if (bubbleTextSource != null) {
                titleDataModel.mTemplatePath = TemplateListenerHelper.getTemplateName(bubbleTextSource.bubbleTemplateID);
                titleDataModel.state = EffectModelBuildUtils.buildTextMulState(titleDataModel.mTemplatePath, stageSize);
            }
            if (titleDataModel.state != null) {
                BubbleStyleUtil.applyBubbleStyle(titleDataModel.state, titleDataModel.mTemplatePath, stageSize);
            }

            titleDataModelList.add(titleDataModel);
        }

        return titleDataModelList;
    }

    /**
     * The storyboard must not be null, since it is dereferenced at once; buildAllSubtitleModels
     * checks this before calling.
     */
    public static List<EngineSubtitleInfoModel> buildEffectSubtitleModels(QStoryboard storyboard, int groupId) {
        List<EngineSubtitleInfoModel> effectDataModelList = new ArrayList<>();

        int effCount = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), groupId);

        if (effCount <= 0) {
            return effectDataModelList;
        }

        for (int index = 0; index < effCount; index++) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, groupId, index);
            // Missing effects are skipped, so mIndex keeps the index within the group, not the
            // list position: if effect 1 of 3 is null, the list holds two models with mIndex 0 and
            // 2.
            if (qEffect == null) {
                continue;
            }

            EngineSubtitleInfoModel effectModel = new EngineSubtitleInfoModel();
            // The effect's range gives a start and a length; the start also drives the
            // getClipPosition lookup below.
            QRange qRange = (QRange) qEffect.getProperty(4315);
            int currClipNo = qRange.get(0);
            int clipDuration = qRange.get(1);
            effectModel.mIndex = index;
            effectModel.mTimeVeRange = new VeRange(currClipNo, clipDuration);
            // The state is built against the storyboard's preview size; the text and preview
            // position are copied only when a state comes back.
            effectModel.state = EffectModelBuildUtils.buildTextBubbleState(qEffect, groupId, StoryboardUtils.getPreviewSize(storyboard));
            if (effectModel.state != null) {
                effectModel.mText = effectModel.state.getTextBubbleText();
                effectModel.previewPos = effectModel.state.mBubbleStaticPos;
            }
            effectModel.setGroupType(EngineSubtitleInfoModel.GroupType.StoryBoard);
            effectModel.groupId = groupId;
            // Maps the effect's start time to a clip position and keeps that clip's source index.
            effectModel.mClipIndex = StoryboardClips.getClipPosition(storyboard, currClipNo).sourceIndex;
            effectModel.mTemplatePath = EffectPositionUtils.getBubbleSourcePath(qEffect);
            effectDataModelList.add(effectModel);
        }

        return effectDataModelList;
    }

    /**
     * Unlike buildEffectSubtitleModels, null effects are added, so each list position equals the
     * index within the group; a count of zero or less gives an empty list.
     */
    public static List<QEffect> getEffectList(QStoryboard storyboard, int groupId) {
        List<QEffect> effectList = new ArrayList<>();

        int effCount = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), groupId);

        for (int index = 0; index < effCount; index++) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, groupId, index);
            effectList.add(qEffect);
        }

        return effectList;
    }

    public static List<QEffect> getTitleEffects(QCover qCover) {
        List<QEffect> effects = new ArrayList<>();
        // A null qCover gives an empty list. Null title effects are kept in place, so list position
        // equals the title index.
        if (qCover == null) {
            return effects;
        }
        int titleCount = qCover.getTitleCount();
        for (int i = 0; i < titleCount; i++) {
            QEffect effect = qCover.getTitleEffect(i);
            effects.add(effect);
        }
        return effects;
    }

    /**
     * Order is front-cover titles, back-cover titles, group 5, then group -8; the result is empty
     * when the storyboard is null or has no valid theme.
     */
    public static List<QEffect> getAllEffects(QStoryboard storyboard) {
        List<QEffect> effectList = new ArrayList<>();
        if (storyboard == null || !ThemeUtil.isValidTheme(storyboard)) {
            return effectList;
        }

        QCover qCover = ThemeUtil.getCover(storyboard);
        List<QEffect> frontTitleEffects = getTitleEffects(qCover);
        qCover = ThemeUtil.getBackCover(storyboard);
        List<QEffect> backTitleEffects = getTitleEffects(qCover);

        List<QEffect> effectList5 = ThemeUtil.getEffectList(storyboard, 5);
        List<QEffect> effectListTheme = ThemeUtil.getEffectList(storyboard, -8);

        effectList.addAll(frontTitleEffects);
        effectList.addAll(backTitleEffects);
        effectList.addAll(effectList5);
        effectList.addAll(effectListTheme);

        return effectList;
    }

    /**
     * The cover lists are built first but appended last: the final order is group 5, group -8,
     * front cover, back cover. The result is empty without a valid theme.
     */
    public static List<EngineSubtitleInfoModel> buildAllSubtitleModels(QStoryboard storyboard, VeMSize stageSize) {
        List<EngineSubtitleInfoModel> subtitleList = new ArrayList<>();
        if (storyboard == null || !ThemeUtil.isValidTheme(storyboard)) {
            return subtitleList;
        }
        QCover qCover = ThemeUtil.getCover(storyboard);
        List<EngineSubtitleInfoModel> coverTitleList = buildSubtitleModels(qCover, EngineSubtitleInfoModel.GroupType.Cover, stageSize);

        QCover backQCover = ThemeUtil.getBackCover(storyboard);
        List<EngineSubtitleInfoModel> backCoverTitleList = buildSubtitleModels(backQCover, EngineSubtitleInfoModel.GroupType.BackCover, stageSize);

        List<EngineSubtitleInfoModel> effectList = ThemeUtil.buildEffectSubtitleModels(storyboard, 5);
        List<EngineSubtitleInfoModel> effectAnimList = ThemeUtil.buildEffectSubtitleModels(storyboard, -8);
        subtitleList.addAll(effectList);
        subtitleList.addAll(effectAnimList);
        Log.d(TAG, "coverTitleList=" + coverTitleList.size() +
                ", backCoverTitleList=" + backCoverTitleList.size() +
                ", effectList=" + effectList.size() + ", effectAnimList=" + effectAnimList.size());
        subtitleList.addAll(coverTitleList);
        subtitleList.addAll(backCoverTitleList);
        return subtitleList;
    }

    @NonNull
    public static String resolveTitleText(QCover qCover, int titleIndex, QBubbleTextSource title) {
        if (title == null) {
            return "";
        }
        String text = title.getText();
        // When the bubble text is empty, the user data is decoded instead: its first byte is
        // skipped and the rest is read as UTF-8. For example, a length of 6 decodes bytes 1 to 5,
        // while a length of 0 or 1 leaves the text as "".
        if (TextUtils.isEmpty(text)) {
            String userText = "";
            QUserData titleUserData = qCover.getTitleUserData(titleIndex);
            if (titleUserData != null && titleUserData.getUserDataLength() > 1) {
                byte[] titleData = new byte[titleUserData.getUserDataLength() - 1];
                System.arraycopy(titleUserData.getUserData(), 1, titleData, 0,
                        titleUserData.getUserDataLength() - 1);
                userText = new String(titleData, Charset.forName("UTF-8"));
            }
            text = userText;
        }
        return text;
    }

    public static QBubbleTextSource createBubbleTextSource(ScaleRotateViewState state,
                                                           int textColor, int textAlignment,
                                                           int rotateAngle, String newText,
                                                           VeMSize stageSize,
                                                           long bubbleTemplateID) {
        // Returns null when stageSize is null; otherwise the source takes its target rect from the
        // state's position info.
        if (stageSize == null) {
            return null;
        }
        QRect stageRect = RectUtil.toQRect(RectUtil.toRect(state.mEffectPosInfo.getRectArea()));
        int iTextWrapWidth = 0;
        int iTextWrapHeight = 0;

        // Both wrap values are 0, so the start point is always the origin.
        QPoint startPointOnTarget = new QPoint(iTextWrapWidth, iTextWrapHeight);

        int iTextColor = textColor;
        //模板id
        long templateID = bubbleTemplateID;

        // The new source takes the caller's rotation, color, text and template id, with a fixed
        // 100 in the opacity-style slot and -1 as its first argument.
        return new QBubbleTextSource(-1, false, false,
                rotateAngle, startPointOnTarget,
                stageRect, 100, iTextColor, newText,
                templateID, null);
    }

    /**
     * 通过关键帧的位置信息取特效的显示rect
     */
    public static QRect getEffectRectByKeyFrame(QEffect qEffect) {
        // Takes the key frame with the largest width ratio and sizes the effect's static rect
        // around it; null when there are no key frames or the rect cannot be computed.
        QKeyFrameTransformData.Value keyValue = getMaxWidthKeyFrameValue(qEffect);
        if (keyValue == null) {
            return null;
        }
        QRect staticRect = (QRect) qEffect.getProperty(4208);
        return computeKeyFrameRect(keyValue, staticRect);
    }

    /**
     * 没有关键帧数据时返回null
     */
    public static QKeyFrameTransformData.Value getMaxWidthKeyFrameValue(QEffect qEffect) {
        // Returns null for a null effect, a missing key-frame property or an empty value array.
        if ((qEffect == null)) {
            return null;
        }
        if (qEffect.getProperty(4198) == null) {
            return null;
        }
        QKeyFrameTransformData keyFrameTransformData = (QKeyFrameTransformData) qEffect.getProperty(4198);
        QKeyFrameTransformData.Value[] keyFrameTransformDataValues = keyFrameTransformData.values;
        if (keyFrameTransformDataValues == null || keyFrameTransformDataValues.length <= 0) {
            return null;
        }
        QKeyFrameTransformData.Value maxValue = keyFrameTransformDataValues[0];
        //取宽度比例最大的关键帧
        for (QKeyFrameTransformData.Value value : keyFrameTransformDataValues) {
            // The strict comparison keeps the earliest of equal maxima: width ratios of 1.0, 1.5
            // and 1.5 select index 1.
            if (value.widthRatio > maxValue.widthRatio) {
                maxValue = value;
            }
        }

        return maxValue;
    }

    public static QRect computeKeyFrameRect(QKeyFrameTransformData.Value maxValue, QRect staticRect) {
        // A missing static rect or one with zero width or height gives null, so the scale has
        // nothing to multiply.
        if (staticRect == null || staticRect.right - staticRect.left == 0 || staticRect.bottom - staticRect.top == 0) {
            return null;
        }
        // Centers the scaled static size on the key frame's x and y. For example, a static rect of
        // 0,0,200,100 with ratios 1.5 and 2 at (500,300) gives 300x200, so 350,200,650,400; the
        // int casts truncate toward zero.
        float maxWidth = (staticRect.right - staticRect.left) * maxValue.widthRatio;
        float maxHeight = (staticRect.bottom - staticRect.top) * maxValue.heightRatio;
        float left = maxValue.x - (maxWidth / 2.0f);
        float top = maxValue.y - (maxHeight / 2.0f);
        float right = maxValue.x + (maxWidth / 2.0f);
        float bottom = maxValue.y + (maxHeight / 2.0f);
        return new QRect((int) left, (int) top, (int) right, (int) bottom);
    }

    public static boolean updateCoverTitle(QStoryboard storyboard, VeMSize stageSize, EngineSubtitleInfoModel model) {
        // The model's group must be Cover or BackCover and that cover must exist, because
        // coverSource is dereferenced without a check.
        QCover coverSource = null;
        if (model.getGroupType() == EngineSubtitleInfoModel.GroupType.Cover) {
            coverSource = getCover(storyboard);
        } else if (model.getGroupType() == EngineSubtitleInfoModel.GroupType.BackCover) {
            coverSource = getBackCover(storyboard);
        }
        // A title with no bubble source yields false and nothing is written.
        QBubbleTextSource qBubbleTextSource = coverSource.getTitle(model.mIndex);
        if (qBubbleTextSource == null) {
            return false;
        }
        int textColor = qBubbleTextSource.getTextColor();
        // Alignment comes from title 0's default info for the app locale, falling back to 16 when
        // that info or its bubble info is missing.
        QTitleInfo qTitleInfo = coverSource.getTitleDefaultInfo(0, VideoFormatUtils.getLcidForLocale(getAppLocale()));
        int textAlignment = qTitleInfo != null && qTitleInfo.bubbleInfo != null ? qTitleInfo.bubbleInfo.mTextAlignment : 16;
        int rotateAngle = (int) qBubbleTextSource.getRotateAngle();
        QBubbleTextSource bubbleTextSource = null;
        // Color, rotation and template id are kept from the existing title, while the rect and
        // text come from the model's state; with no state, nothing is written and false is
        // returned.
        if (model.state != null) {
            bubbleTextSource = createBubbleTextSource(model.state, textColor, textAlignment, rotateAngle,
                    model.state.getTextBubbleText(), stageSize, qBubbleTextSource.bubbleTemplateID);
        }
        if (bubbleTextSource == null) {
            return false;
        }
        int titleResult = coverSource.setTitle(model.mIndex, bubbleTextSource);
        // True only when the engine's setTitle returns 0.
        return titleResult == 0;
    }

    public static boolean applyModelToEffect(QStoryboard storyboard, VeMSize stageSize,
                                             EngineSubtitleInfoModel model) {
        // Finds the effect by the model's group id and index, the same pair that
        // buildEffectSubtitleModels stores; false when no effect is there.
        QEffect newTextEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, model.groupId, model.mIndex);
        if (newTextEffect != null) {
            String sourcePath = EffectPositionUtils.getBubbleSourcePath(newTextEffect);
            VeMSize bubbleStageSize = null;
            // The stage size is copied into a new VeMSize, and a null size stays null, which makes
            // applyStateToEffect return 1.
            if (stageSize != null) {
                bubbleStageSize = new VeMSize(stageSize.width, stageSize.height);
            }
            int result = applyStateToEffect(newTextEffect, model.state, sourcePath, bubbleStageSize);
            return result == 0;
        }
        return false;
    }

    public static boolean enableSubtitleFlag(QStoryboard storyboard) {
        if (storyboard == null) {
            return false;
        }
        // True only when the engine accepts the property write with 0.
        int result = storyboard.setProperty(16401, 1);
        return result == 0;
    }

    public static int applyStateToEffect(QEffect qTextBubbleEffect, ScaleRotateViewState state,
                                         String sourcePath, VeMSize stageSize) {
        // Returns 1 for any null input or any failed property write, and 0 only when every step
        // succeeds.
        if (qTextBubbleEffect == null || state == null || stageSize == null) {
            return 1;
        }
        Rect rect = RectUtil.toRect(state.mEffectPosInfo.getRectArea());
        QRect text_rect = new QRect(rect.left, rect.top, rect.right, rect.bottom);
        // The position transform is applied before the stage size and text source are set.
        EffectKeyFrameInsertUtils.applyPosTransform(qTextBubbleEffect, state.mEffectPosInfo, false, stageSize, null, false);
        QPoint stageSizeInfo = new QPoint();
        stageSizeInfo.x = stageSize.width;
        stageSizeInfo.y = stageSize.height;
        int result = qTextBubbleEffect.setProperty(4110, stageSizeInfo);
        if (result != 0) {
            return 1;
        }

        // The start point is the center of the text rect: a rect of 100,50,300,150 gives
        // (200,100).
        QPoint startPointOnTarget = new QPoint((text_rect.left + text_rect.right) / 2, (text_rect.top + text_rect.bottom) / 2);
        // With a parent id, one bubble source is built per entry in the state's text bubble list
        // and they are wrapped in a multi-source; otherwise a single bubble source is set through
        // another property id.
        if (state.mEffectPosInfo.isHasParentId()) {
            int textBubbleListSize = state.mTextBubbleInfo.mTextBubbleList.size();
            QBubbleTextSource[] bubbleList = new QBubbleTextSource[textBubbleListSize];
            for (int i = 0; i < textBubbleListSize; i++) {
                EffectPosInfo effectPosInfo = state.mEffectPosInfo;
                bubbleList[i] = EffectValueUtils.createBubbleTextSource(sourcePath, true, startPointOnTarget, text_rect, effectPosInfo.isHorFlip, effectPosInfo.isVerFlip, state.mTextBubbleInfo.mTextBubbleList.get(i));
            }
            QMediaMulSource bubbleMulSource = new QMediaMulSource(2, true, bubbleList);
            result = qTextBubbleEffect.setProperty(4185, bubbleMulSource);
        } else {
            // The template id is taken from the source path, not from the state; the state's text
            // color fills both color slots.
            QBubbleTextSource bubbleTextSource = new QBubbleTextSource(state.getTextColor(), false,
                    false, state.mEffectPosInfo.getZDegree(), startPointOnTarget, text_rect,
                    100, state.getTextColor(), state.getTextBubbleText(),
                    TemplateListenerHelper.getTemplateId(sourcePath).longValue(), null);
            qTextBubbleEffect.getProperty(2);
            QMediaSource mediaSource = new QMediaSource(2, true, bubbleTextSource);
            result = qTextBubbleEffect.setProperty(4104, mediaSource);
        }

        if (result != 0) {
            return 1;
        }
        return 0;
    }

    public static Locale getAppLocale() {
        // Falls back to Locale.CHINESE when the app context, its resources or its configuration is
        // unavailable.
        Context context = EngineFacade.getAppContext();
        if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null) {
            return Locale.CHINESE;
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String[] getDefaultMusicPaths(String sThemePath) {
        // Asks QStyle, using the shared engine, for the default music paths of the given theme
        // path.
        return QStyle.getThemeDefaultMusicPaths(EngineFacade.getQEngine(), sThemePath);
    }
}
