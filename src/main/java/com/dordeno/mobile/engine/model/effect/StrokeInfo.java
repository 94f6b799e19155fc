package com.dordeno.mobile.engine.model.effect;

/**
 * A text's outline: its colour and its width as a share of the text size.
 */
public class StrokeInfo implements Cloneable {
    public int strokeColor;
    public float strokeWPersent;

    @Override
    public StrokeInfo clone() {
        try {
            return (StrokeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
