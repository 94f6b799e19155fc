/*
 * Applies a theme template to a storyboard and waits for it to finish, gathering what the theme
 * changed into a QEThemeResult. applyTheme looks up the template path, registers a
 * ThemeOperationListener and a text transformer, starts the engine's asynchronous apply, then
 * blocks on a shared AtomicBoolean until the session callback signals the end. While the engine
 * works, each theme operation reaches the listener, which records the affected impact category
 * and, for cover and text additions, fills in bubble text sources through applyCoverTexts,
 * applyTextTexts and buildTextSource. The text in those sources comes from resolveText, which
 * reads the defaults stored by setDefaultTexts, so those should be set before applyTheme is
 * called.
 */
package com.dordeno.mobile.engine.project.theme;

import android.text.TextUtils;
import android.util.Log;

import app.EngineFacade;
import app.TemplateListenerHelper;
import app.effects.BubbleSubtypes;
import app.effect4.ThemeUtil;
import app.effect4.EffectModelBuildUtils;
import app.effect4.VideoFormatUtils;
import app.media3.AppLogger;
import app.media.DisplayConfig;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.listener.IEditTemplateListener;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;

import java.util.concurrent.atomic.AtomicBoolean;

import textprep.TextPrepareCallback;

import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QSessionState;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.IQThemeOperationListener;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.engine.storyboard.QThemeAddCoverData;
import jallarix.engine.storyboard.QThemeAddTextData;
import jallarix.engine.storyboard.QThemeOperation;
import jallarix.engine.storyboard.QThemeText;

public class ThemeApplier {

    public static final String TAG = "ThemeApplyOperate";
    /**
     * Detects placeholders and prepares template text; it is used by resolveText and is also
     * wrapped in the TextPrepareCallback that applyTheme installs.
     */
    public TextTemplateStrPrepareUtils textPrepareUtils = null;

    /**
     * fallbackText replaces any text that resolves to empty, and coverText fills empty cover
     * defaults and empty placeholder templates; both stay empty until setDefaultTexts runs.
     */
    public String fallbackText = "";
    public String coverText = "";

    /**
     * Its width and height size the bubble template lookup and the scale-rotate state;
     * buildTextSource reads it without a null check.
     */
    public VeMSize canvasSize = null;

    public ThemeApplier(VeMSize canvasSize, TextTemplateStrPrepareUtils.ITextPrepareListener listener) {
        this.textPrepareUtils = new TextTemplateStrPrepareUtils();
        this.textPrepareUtils.setListener(listener);
        this.canvasSize = canvasSize;
    }

    /**
     * Blocks the calling thread until the engine reports completion. clientErrorCode is set to
     * ERROR_LOAD when the start call fails or the wait is interrupted, and engineErrorCode holds
     * the engine's code. Impacts and the missing-template flag are filled in by the callbacks.
     */
    public QEThemeResult applyTheme(QStoryboard qStoryboard, long mTemplateId) {
        final AtomicBoolean finish = new AtomicBoolean(false);
        final QEThemeResult qeThemeResult = new QEThemeResult();
        IEditTemplateListener templateListener = EngineFacade.getTemplateListener();
        String strTheme = null;
        if (templateListener != null) {
            strTheme = templateListener.getTemplatePath(mTemplateId);
        }
        // Only this exact id marks the template as unavailable; the storyboard property below then
        // receives false, and true for any other id.
        boolean templateUnavailable = (72057594037927936L == mTemplateId);
        AppLogger.d(TAG, ">>>>>>> applyTheme strTheme 111= " + strTheme);
        qStoryboard.setProperty(16387, !templateUnavailable);
        qStoryboard.setThemeOperationListener(new ThemeOperationListener(qeThemeResult));
        // Installed through the facade rather than on this storyboard, so it wraps this instance's
        // text preparer for text transforms performed through the facade.
        EngineFacade.setTextTransformer(new TextPrepareCallback(textPrepareUtils));
        int ret = qStoryboard.applyTheme(strTheme, new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState qSessionState) {
                //qSessionState如果为null说明设置完毕
                if (qSessionState == null) {
                    // Calling notify before set is harmless here, because the waiting thread
                    // cannot re-check the flag until this block releases the lock.
                    synchronized (finish) {
                        finish.notify();
                        finish.set(true);
                        Log.d(TAG, "applyTheme finish");
                    }
                    return 0;
                }
                //获取当前状态
                Log.d(TAG, "applyTheme onSessionStatus: State = " + qSessionState.getStatus() + " ErrCode = " + (qSessionState.getErrorCode()) +
                        " Duration = " + qSessionState.getDuration() + " CurrTime = " + qSessionState.getCurrentTime());
                //判断素材是否缺失错误码
                if (9428997 == qSessionState.getErrorCode()) {
                    // The flag is only ever set, never cleared, so one report of this code at any
                    // status marks the result.
                    qeThemeResult.isTemplateMissing = true;
                }
                // Only the stopped status ends the wait. Other statuses only log and may flag a
                // missing template.
                if (qSessionState.getStatus() == QSessionState.STATUS_TYPE_STOPPED) {
                    // A zero code at stop leaves engineErrorCode untouched, so it stays at
                    // whatever QEThemeResult starts with.
                    if (qSessionState.getErrorCode() != 0) {
                        qeThemeResult.engineErrorCode = qSessionState.getErrorCode();
                    }
                    synchronized (finish) {
                        finish.notify();
                        finish.set(true);
                        Log.d(TAG, "applyTheme finish");
                    }
                }
                return 0;
            }
        });
        // A nonzero return means the apply never started, so no completion signal is waited for;
        // the listener is detached first so the returned result is not written to later.
        if (ret != 0) {
            qeThemeResult.clientErrorCode = QEThemeResult.ERROR_LOAD;
            qeThemeResult.engineErrorCode = ret;
            qStoryboard.setThemeOperationListener(null);
            return qeThemeResult;
        }
        // Block until the engine reports that applying the theme has finished
        synchronized (finish) {
            try {
                // Skipping the wait when the flag is already true covers a callback that finished
                // before this thread took the lock; otherwise its notify would already be spent
                // and wait would never return.
                if (!finish.get()) {
                    Log.d(TAG, "applyTheme wait");
                    finish.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the returned result is marked as a load
                // error with the interrupt flag restored.
                e.printStackTrace();
                qeThemeResult.clientErrorCode = QEThemeResult.ERROR_LOAD;
                Thread.currentThread().interrupt();
            }
        }
        Log.d(TAG, "applyTheme qStoryboard setThemeOperationListener");
        // Detaching the listener keeps any later theme operations on this storyboard from writing
        // into the result being returned.
        qStoryboard.setThemeOperationListener(null);
        Log.d(TAG, "applyTheme mQEThemeResult=" + qeThemeResult.toString());
        return qeThemeResult;
    }

    /**
     * Inner class, so its callbacks reach the outer applier's text helpers and canvas size while
     * recording impacts into the shared result.
     */
    public class ThemeOperationListener implements IQThemeOperationListener {

        public QEThemeResult result;

        public ThemeOperationListener(QEThemeResult result) {
            this.result = result;
        }

        /**
         * Add and remove operations of one kind map to the same category, for example
         * TYPE_REMOVE_TRANSITION records TRANSITION; operation types not listed record nothing.
         */
        public final void addImpactFor(QThemeOperation qThemeOperation) {
            if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_EFFECT ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_EFFECT) {
                result.addImpact(QEThemeResult.ThemeImpact.FILTER);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_TRANSITION ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_TRANSITION) {
                result.addImpact(QEThemeResult.ThemeImpact.TRANSITION);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_COVER ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_COVER) {
                result.addImpact(QEThemeResult.ThemeImpact.COVER);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_TEXT ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_TEXT) {
                result.addImpact(QEThemeResult.ThemeImpact.SUBTITLE);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_MUSIC ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_MUSIC) {
                result.addImpact(QEThemeResult.ThemeImpact.MUSIC);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_FX ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_FX) {
                result.addImpact(QEThemeResult.ThemeImpact.FX);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_PASTER ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_PASTER) {
                result.addImpact(QEThemeResult.ThemeImpact.STICKER);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_PASTER ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_PASTER) {
                result.addImpact(QEThemeResult.ThemeImpact.STICKER);
            } else if (qThemeOperation.getType() == QThemeOperation.TYPE_ADD_PASTER ||
                    qThemeOperation.getType() == QThemeOperation.TYPE_REMOVE_PASTER) {
                result.addImpact(QEThemeResult.ThemeImpact.STICKER);
            }
        }

        /**
         * Ignores a null operation and always returns 0. The impact is recorded before the finish
         * check, so finished operations are counted too. Only unfinished cover and text additions
         * get their text sources filled in.
         */
        @Override
        public int onThemeOperation(QThemeOperation qThemeOperation) {
            if (qThemeOperation == null) {
                return 0;
            }
            AppLogger.d(TAG, "onThemeOperation themeOP getType=" + qThemeOperation.getType());
            addImpactFor(qThemeOperation);
            if (QThemeOperation.TYPE_ADD_COVER == qThemeOperation.getType()) {
                if (qThemeOperation.operatorFinish()) {
                    return 0;
                }
                QThemeAddCoverData thmeCoverData = (QThemeAddCoverData) qThemeOperation.getOperatorData();
                int setRet = applyCoverTexts(thmeCoverData);
                AppLogger.d(TAG, "onThemeOperation setDefaultCoverText=" + setRet);
            } else if (QThemeOperation.TYPE_ADD_TEXT == qThemeOperation.getType()) {
                if (qThemeOperation.operatorFinish()) {
                    return 0;
                }
                QThemeAddTextData thmeTextData = (QThemeAddTextData) qThemeOperation.getOperatorData();
                int setRet = applyTextTexts(thmeTextData);
                // The group and track type are set on the operation only after its text sources
                // have been assigned.
                qThemeOperation.setEffectGroupID(5);
                qThemeOperation.setEffectTrackType(2);
                AppLogger.d(TAG, "onThemeOperation setDefaultCoverText=" + setRet);
            }
            return 0;
        }
    }


    /**
     * Returns 1 for null data or an empty text list, and 0 once every text has a source; the
     * setTextSource results inside the loop are not returned when the loop completes. If a source
     * cannot be built it returns immediately: 1 when the first text fails, otherwise the previous
     * setTextSource result. Texts before the failure keep their sources.
     */
    public final int applyCoverTexts(QThemeAddCoverData coverData) {
        if (coverData == null) {
            return 1;
        }
        QThemeText[] textList = coverData.getTextInfo();
        if (textList == null || textList.length == 0) {
            return 1;
        }
        int ret = 1;
        for (int i = 0; i < textList.length; i++) {
            long mTemplateId = textList[i].getTemplateID();
            String stylePath = TemplateListenerHelper.getTemplateName(mTemplateId);
            QMediaSource textSource = buildTextSource(stylePath, mTemplateId, coverData.isCover());
            if (textSource == null) {
                return ret;
            }
            ret = textList[i].setTextSource(textSource);
        }
        return 0;
    }

    /**
     * Follows the same steps as applyCoverTexts but never treats its texts as cover text and
     * returns the last setTextSource result. Example: with two texts where the first setTextSource
     * returns 0 and the second source cannot be built, the result is 0.
     */
    public final int applyTextTexts(QThemeAddTextData textData) {
        if (textData == null) {
            return 1;
        }
        int ret = 1;
        QThemeText[] textList = textData.getTextInfo();
        if (textList == null || textList.length == 0) {
            return 1;
        }
        for (int i = 0; i < textList.length; i++) {
            long mTemplateId = textList[i].getTemplateID();
            String stylePath = TemplateListenerHelper.getTemplateName(mTemplateId);
            QMediaSource textSource = buildTextSource(stylePath, mTemplateId, false);
            if (textSource == null) {
                return ret;
            }
            ret = textList[i].setTextSource(textSource);
        }
        return ret;
    }

    /**
     * Returns null when any step fails: no bubble template info for the style at this locale and
     * canvas size, no scale-rotate state, or no bubble text source. The same resolved text goes to
     * both the view state and the bubble source.
     */
    public final QMediaSource buildTextSource(String stylePath, long mTemplateId, boolean isCover) {
        int lcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
        QBubbleTemplateInfo qBubbleTemplateInfo = BubbleSubtypes.getBubbleTemplateInfo(
                stylePath, lcid, canvasSize.width, canvasSize.height);
        if (qBubbleTemplateInfo == null) {
            return null;
        }
        String mText = resolveText(qBubbleTemplateInfo, isCover);
        int mColor = qBubbleTemplateInfo.mTextColor;
        float mBubbleRotation = qBubbleTemplateInfo.mBubbleRotation;
        ScaleRotateViewState mStyleScaleRotateState = EffectModelBuildUtils.buildTextMulState(stylePath, canvasSize);
        if (mStyleScaleRotateState == null) {
            return null;
        }
        mStyleScaleRotateState.setTextBubbleText(mText);
        mStyleScaleRotateState.mStylePath = stylePath;
        // The rotation is truncated to an int, so a template rotation of 45.7 becomes 45.
        QBubbleTextSource qBubbleTextSource = ThemeUtil.createBubbleTextSource(mStyleScaleRotateState, mColor, qBubbleTemplateInfo.mTextAlignment, (int) mBubbleRotation, mText,
                canvasSize, mTemplateId);
        if (qBubbleTextSource == null) {
            return null;
        }
        return new QMediaSource(2, true, qBubbleTextSource);
    }

    /**
     * A placeholder that is not an empty template is prepared, and an empty-template placeholder
     * becomes coverText. Non-placeholder cover text keeps its default unless that default is
     * empty, in which case coverText is used, and other non-placeholder text is prepared. Example:
     * a cover whose default is "" becomes coverText, and if coverText is also empty the line below
     * then returns fallbackText.
     */
    public final String resolveText(QBubbleTemplateInfo qBubbleTemplateInfo, boolean isCover) {
        String textDefaultString = qBubbleTemplateInfo.mTextDefaultString;
        String tempText = "";
        if (TextUtils.isEmpty("")) {
            boolean isCloudTemplate = textPrepareUtils.isPlaceholder(textDefaultString);
            boolean isEmptyTemplate = TextTemplateStrPrepareUtils.isEmptyTemplate(textDefaultString);
            if (isCloudTemplate && !isEmptyTemplate) {
                textDefaultString = textPrepareUtils.prepareText(textDefaultString);
            } else if (isCloudTemplate && isEmptyTemplate) {
                textDefaultString = coverText;
            } else {
                if (isCover) {
                    if (TextUtils.isEmpty(textDefaultString)) {
                        textDefaultString = coverText;
                    }
                } else {
                    textDefaultString = textPrepareUtils.prepareText(textDefaultString);
                }
            }
            tempText = TextUtils.isEmpty(textDefaultString) ? fallbackText : textDefaultString;
        }
        return tempText;
    }

    /**
     * The engine callbacks read these fields while applyTheme is running, so set them before that
     * call; setting them later only affects the next apply.
     */
    public void setDefaultTexts(String coverText, String fallbackText) {
        this.coverText = coverText;
        this.fallbackText = fallbackText;
    }
}
