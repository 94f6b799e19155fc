/*
 * Mutable bag of text styling: the text, shadow and stroke, bold flag, alignment, spacing, font
 * size and name, and a title. Setters store what they are given, so shadow and stroke objects stay
 * shared with the caller. Before any setter runs, text is the empty string, bold false, alignment,
 * spacing and fontSize 0, and the remaining references null.
 */
package app.effect.model;

import com.dordeno.mobile.engine.model.effect.ShadowInfo;
import com.dordeno.mobile.engine.model.effect.StrokeInfo;

public class TextEffectStyle {
    /**
     * Starts empty rather than null, so getText stays non-null until setText receives null.
     */
    public String text = "";
    public ShadowInfo shadow;
    public StrokeInfo stroke;
    public boolean bold = false;
    public int alignment = 0;
    public int spacing = 0;
    public int fontSize;
    public String fontName;
    public String title;

    public int getSpacing() {
        return spacing;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public ShadowInfo getShadow() {
        return shadow;
    }

    public StrokeInfo getStroke() {
        return stroke;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShadow(ShadowInfo shadow) {
        this.shadow = shadow;
    }

    public void setStroke(StrokeInfo stroke) {
        this.stroke = stroke;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }


}
