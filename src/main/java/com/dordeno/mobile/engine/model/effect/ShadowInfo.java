/*
 * Stores the shadow settings of one text, each read or written through a paired getter and setter
 * that touch only its own field.
 */
package com.dordeno.mobile.engine.model.effect;

/**
 * A text's shadow: on or off, its blur radius, colour and offset.
 */
public class ShadowInfo implements Cloneable {
    public boolean bEnableShadow;
    public float mShadowBlurRadius;
    public int mShadowColor;
    public float mShadowXShift;
    public float mShadowYShift;

    public boolean isbEnableShadow() {
        return bEnableShadow;
    }

    public void setbEnableShadow(boolean enable) {
        bEnableShadow = enable;
    }

    public float getmShadowBlurRadius() {
        return mShadowBlurRadius;
    }

    public void setmShadowBlurRadius(float radius) {
        mShadowBlurRadius = radius;
    }

    public int getmShadowColor() {
        return mShadowColor;
    }

    public void setmShadowColor(int color) {
        mShadowColor = color;
    }

    public float getmShadowXShift() {
        return mShadowXShift;
    }

    public void setmShadowXShift(float shift) {
        mShadowXShift = shift;
    }

    public float getmShadowYShift() {
        return mShadowYShift;
    }

    public void setmShadowYShift(float shift) {
        mShadowYShift = shift;
    }

    /**
     * Every field is a primitive, so the field copy from super.clone already gives a fully
     * separate object. TextBubbleItem.clone relies on this for its shadowInfo.
     */
    @Override
    public ShadowInfo clone() {
        try {
            return (ShadowInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
