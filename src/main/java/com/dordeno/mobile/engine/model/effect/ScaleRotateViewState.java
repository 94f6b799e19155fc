/*
 * Holds the editor-side state of one effect and passes text edits on to its bubble info. The text
 * getters and setters reach the first text item, or one picked by index, through mTextBubbleInfo,
 * and change nothing when that info or the item is missing. clone gives a copy whose positions and
 * bubble info are separate objects, so editing the copy leaves the source alone. equals, and
 * isDataEquals through it, compare only the flags, the minimum duration, the current position, the
 * style path and the two text strings.
 */
package com.dordeno.mobile.engine.model.effect;

import android.graphics.RectF;

import java.util.Objects;

/**
 * What the on-screen editor shows for an effect: its position (and the one it started from), its
 * style file and the subtitle text with its default.
 */
public class ScaleRotateViewState implements Cloneable {
    /**
     * The current position. clone replaces it with a copy, and getRectArea reads its area from
     * here.
     */
    public EffectPosInfo mEffectPosInfo = new EffectPosInfo();
    /**
     * Where the effect was before editing. It is kept apart from mEffectPosInfo and plays no part
     * in equals or hashCode.
     */
    public EffectPosInfo originEffectPosInfo = new EffectPosInfo();
    public String mStylePath;
    public String textBubbleText;
    public String textBubbleDftText;
    public boolean bNeedTranslate;
    public boolean isDftTemplate;
    public int mMinDuration;
    public int mBubbleStaticPos;
    public TextBubbleInfo mTextBubbleInfo;
    public EffectAiDubBindAudioInfo mEffectAiDubBindAudioInfo;

    public EffectPosInfo getOriginEffectPosInfo() {
        return originEffectPosInfo;
    }

    public void setOriginEffectPosInfo(EffectPosInfo originEffectPosInfo) {
        this.originEffectPosInfo = originEffectPosInfo;
    }

    public String getTextBubbleText() {
        return textBubbleText;
    }

    /** Also the first text of a multi-text effect, whose text sources are built from its items. */
    public void setTextBubbleText(String textBubbleText) {
        this.textBubbleText = textBubbleText;
        // The field and the first item get the same text. With no bubble info or an empty item
        // list, only the field changes, and the getter still returns it.
        TextBubbleInfo.TextBubbleItem item = getTextBubble();
        if (item != null) {
            item.text = textBubbleText;
        }
    }

    public void setTextBubbleDftText(String textBubbleDftText) {
        this.textBubbleDftText = textBubbleDftText;
    }

    /**
     * The effect's first text, null for an effect without texts.
     */
    public TextBubbleInfo.TextBubbleItem getTextBubble() {
        return mTextBubbleInfo == null ? null : mTextBubbleInfo.getDftTextBubble();
    }

    public TextBubbleInfo.TextBubbleItem getTextBubbleByIndex(int index) {
        return mTextBubbleInfo == null ? null : mTextBubbleInfo.getTextBubbleByIndex(index);
    }

    public boolean isAnimOn() {
        return mTextBubbleInfo != null && mTextBubbleInfo.isAnimOn;
    }

    /**
     * Turns the text animation on or off; an effect without texts has nothing to change.
     */
    public void setAnimOn(boolean animOn) {
        if (mTextBubbleInfo != null) {
            mTextBubbleInfo.isAnimOn = animOn;
        }
    }

    public int getTextColor() {
        TextBubbleInfo.TextBubbleItem item = getTextBubble();
        // An effect without texts reports 0, so a caller can't tell that from a stored colour of
        // 0.
        return item == null ? 0 : item.textColor;
    }

    public void setTextColor(int color) {
        TextBubbleInfo.TextBubbleItem item = getTextBubble();
        if (item != null) {
            item.textColor = color;
        }
    }

    /**
     * Sets the text of the effect's text at index; an index it doesn't have changes nothing.
     */
    public void setTextBubbleTextByIndex(String text, int index) {
        TextBubbleInfo.TextBubbleItem item = getTextBubbleByIndex(index);
        if (item != null) {
            item.text = text;
        }
    }

    public RectF getRectArea() {
        // Null when the position itself has been set to null.
        return mEffectPosInfo == null ? null : mEffectPosInfo.getRectArea();
    }

    public boolean isDataEquals(ScaleRotateViewState other) {
        return equals(other);
    }

    @Override
    public ScaleRotateViewState clone() {
        try {
            // super.clone copies the fields shallowly. The next three lines replace the mutable
            // objects so the copy doesn't share them, while mEffectAiDubBindAudioInfo and the
            // strings stay shared.
            ScaleRotateViewState copy = (ScaleRotateViewState) super.clone();
            copy.mEffectPosInfo = mEffectPosInfo == null ? null : mEffectPosInfo.clone();
            copy.originEffectPosInfo = originEffectPosInfo == null ? null : originEffectPosInfo.clone();
            copy.mTextBubbleInfo = mTextBubbleInfo == null ? null : mTextBubbleInfo.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScaleRotateViewState)) {
            return false;
        }
        ScaleRotateViewState that = (ScaleRotateViewState) o;
        // Two states with the same texts but different bubble info (colours, fonts) or different
        // origin positions count as equal.
        return bNeedTranslate == that.bNeedTranslate && isDftTemplate == that.isDftTemplate
                && mMinDuration == that.mMinDuration
                && Objects.equals(mEffectPosInfo, that.mEffectPosInfo)
                && Objects.equals(mStylePath, that.mStylePath)
                && Objects.equals(textBubbleText, that.textBubbleText)
                && Objects.equals(textBubbleDftText, that.textBubbleDftText);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal states always hash alike.
        return Objects.hash(mEffectPosInfo, mStylePath, textBubbleText, textBubbleDftText);
    }

    @Override
    public String toString() {
        return "ScaleRotateViewState{pos=" + mEffectPosInfo + ", style=" + mStylePath + ", text=" + textBubbleText + "}";
    }
}
