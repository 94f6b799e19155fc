/*
 * Stores the geometry and appearance of an effect mask: its type, center, radii, rotation,
 * softness, inversion and corner rounding. It also owns a key-frame record. Softness is private so
 * that its setter can clamp it to 0–10000. save overwrites this mask with another one's values.
 * clone makes a copy, and both give the copy its own key-frame record rather than sharing it.
 */
package com.dordeno.mobile.engine.model.effect;

import java.io.Serializable;

/**
 * Special Effect Mask Properties
 */

public class EffectMaskInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1910619871134426258L;

    public MaskType maskType = MaskType.MASK_NONE;//蒙板类型
    public float centerX;
    public float centerY;
    public float radiusY;//半径Y
    public float radiusX;//半径X
    public float rotation;//旋转角度
    private int softness;//范围（0-10000）
    public boolean reverse = false;// Default value false
    public int rectRound = -1;

    public MaskKeyFrameInfo maskKeyFrameInfo = new MaskKeyFrameInfo();


    /**
     * Copies every field from maskInfo into this instance; maskInfo and its key-frame record must
     * be non-null, and if cloning the key frames throws, this mask keeps its previous key-frame
     * record.
     */
    public void save(EffectMaskInfo maskInfo) {

        this.maskType = maskInfo.maskType;
        this.centerX = maskInfo.centerX;
        this.centerY = maskInfo.centerY;
        this.radiusY = maskInfo.radiusY;
        this.radiusX = maskInfo.radiusX;
        this.rotation = maskInfo.rotation;
        this.softness = maskInfo.softness;
        this.reverse = maskInfo.reverse;
        this.rectRound = maskInfo.rectRound;

        try {
            this.maskKeyFrameInfo = maskInfo.maskKeyFrameInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public EffectMaskInfo clone() throws CloneNotSupportedException {
        // super.clone already copies the primitives and the enum reference; only the key-frame
        // record needs a separate copy so that edits to it stay independent.
        EffectMaskInfo clone = (EffectMaskInfo) super.clone();


        if (maskType != null) {
            clone.maskType = maskType;
        }

        if (maskKeyFrameInfo != null) {
            clone.maskKeyFrameInfo = maskKeyFrameInfo.clone();
        }


        return clone;
    }

    public int getSoftness() {
        return softness;
    }

    public boolean isHadKeyFrame() {
        // Reports false when there is no key-frame record at all, rather than throwing.
        return maskKeyFrameInfo != null && maskKeyFrameInfo.isHadKeyFrame();
    }

    /**
     * set softness
     *
     * @param soft range 0-10000
     */
    public void setSoftness(int soft) {
        // Clamps out-of-range input, e.g. 12000 becomes 10000 and -5 becomes 0.
        if (soft > 10000) {
            soft = 10000;
        }
        if (soft < 0) {
            soft = 0;
        }
        this.softness = soft;
    }

    @Override
    public String toString() {
        return "EffectMaskModel{" +
                "maskType=" + maskType +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", radiusY=" + radiusY +
                ", radiusX=" + radiusX +
                ", rotation=" + rotation +
                ", softness=" + softness +
                ", reverse=" + reverse +
                ", maskKeyFrameInfo=" + maskKeyFrameInfo +
                '}';
    }

    //Mask Type
    public enum MaskType {
        MASK_NONE,
        MASK_LINEAR,
        MASK_MIRROR,
        MASK_RADIAL,
        MASK_RECTANGLE
    }


}
