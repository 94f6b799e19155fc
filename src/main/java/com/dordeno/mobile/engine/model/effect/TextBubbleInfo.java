/*
 * Holds the text items of one text effect and reaches the first one for the common edits of text,
 * colour and font size. Lookups by index check the bounds and return null, and the setters then
 * change nothing, so an effect with no items is handled everywhere. save copies another info's
 * flags along with a fresh list of item copies, and clone builds a new info through save, so
 * copies never share items.
 */
package com.dordeno.mobile.engine.model.effect;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a text (bubble) effect: one item per text field of its template, with the
 * template's flags (animated, default template, needs translating) and default duration.
 */
public class TextBubbleInfo implements Cloneable {
    /**
     * Public and may be set to null from outside. Every reader here checks for that and treats it
     * as an empty list.
     */
    public List<TextBubbleItem> mTextBubbleList = new ArrayList<>();
    public int mBubbleSubtype;
    public boolean isAnimOn;
    public boolean bSupportAnim;
    public boolean isDftTemplate;
    public boolean bNeedTranslate;
    public int dftDuration;

    /**
     * The first text, null when there is none.
     */
    public TextBubbleItem getDftTextBubble() {
        return getTextBubbleByIndex(0);
    }

    public TextBubbleItem getTextBubbleByIndex(int index) {
        // With two items, index 2 or -1 gives null instead of an IndexOutOfBoundsException.
        if (mTextBubbleList == null || index < 0 || index >= mTextBubbleList.size()) {
            return null;
        }
        return mTextBubbleList.get(index);
    }

    /**
     * The first text's content, null when there is none.
     */
    public String getText() {
        TextBubbleItem item = getDftTextBubble();
        return item == null ? null : item.text;
    }

    public void setText(String text) {
        TextBubbleItem item = getDftTextBubble();
        if (item != null) {
            item.text = text;
        }
    }

    public void setTextColor(int color) {
        TextBubbleItem item = getDftTextBubble();
        if (item != null) {
            item.textColor = color;
        }
    }

    public int getTextListSize() {
        return mTextBubbleList == null ? 0 : mTextBubbleList.size();
    }

    public boolean isMultiText() {
        // True from two items up; one item or none counts as a single-text effect.
        return getTextListSize() > 1;
    }

    public void setDftTextFontSize(float fontSize) {
        TextBubbleItem item = getDftTextBubble();
        if (item != null) {
            item.fontSize = fontSize;
        }
    }

    /**
     * Takes over the other info's texts (copies of them) and flags.
     */
    public void save(TextBubbleInfo other) {
        if (other == null) {
            return;
        }
        // A new list, not a cleared one, so lists handed out before the call keep their items. If
        // other has no list, this info ends up with an empty list, not null.
        mTextBubbleList = new ArrayList<>();
        if (other.mTextBubbleList != null) {
            for (TextBubbleItem item : other.mTextBubbleList) {
                // Null entries stay null so that the positions of the other items don't shift.
                mTextBubbleList.add(item == null ? null : item.clone());
            }
        }
        mBubbleSubtype = other.mBubbleSubtype;
        isAnimOn = other.isAnimOn;
        bSupportAnim = other.bSupportAnim;
        isDftTemplate = other.isDftTemplate;
        bNeedTranslate = other.bNeedTranslate;
        dftDuration = other.dftDuration;
    }

    @Override
    public TextBubbleInfo clone() throws CloneNotSupportedException {
        // Built from scratch through save rather than through super.clone, so the item list and
        // every item in it are new objects.
        TextBubbleInfo copy = new TextBubbleInfo();
        copy.save(this);
        return copy;
    }

    /**
     * One text of the effect and how it is drawn.
     */
    public static class TextBubbleItem implements Cloneable {
        public int paramId;
        public int parentParamId;
        public String text;
        public String defaultText;
        public int textColor;
        public int secondaryTextColor;
        public int defaultTextColor;
        public int textAlignment;
        public int curTextAlign;
        public String fontName;
        public String auxiliaryFont;
        public float fontSize;
        public float fontRatio;
        public boolean bold;
        public boolean italic;
        /**
         * Starts at 100 rather than 0. A clone keeps whatever value is set.
         */
        public int alpha = 100;
        public RectF textRect;
        public long templateID;
        public long bubbleTemplateID;
        public int animDuration;
        public int animDurationType;
        public int editStep;
        public ShadowInfo shadowInfo = new ShadowInfo();
        public StrokeInfo strokeInfo = new StrokeInfo();

        @Override
        public TextBubbleItem clone() {
            try {
                TextBubbleItem copy = (TextBubbleItem) super.clone();
                // RectF is mutable, so the copy gets its own. Shadow and stroke are copied the
                // same way, while the strings can be shared.
                copy.textRect = textRect == null ? null : new RectF(textRect);
                copy.shadowInfo = shadowInfo == null ? null : shadowInfo.clone();
                copy.strokeInfo = strokeInfo == null ? null : strokeInfo.clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
