/*
 * Holds the extra attributes of an effect, with a clone that copies every model object so that a
 * copy can be edited apart from the original. equals and hashCode compare only reverse, the two
 * source paths and trackData. The precision and speech models therefore play no part in equality.
 */
package com.dordeno.mobile.engine.kit;

import com.dordeno.mobile.engine.model.effect.EffectTrackData;

import java.util.Objects;

import editmodel.CurveParams;

/**
 * Attributes of an effect beyond its position: reverse playback and its sources, the precision
 * (curve) model, the speech model and the track data.
 */
public class KitEffectAttribute implements Cloneable {
    /**
     * Public and set to a fresh object, so callers may change it in place; clone gives the copy
     * its own instance.
     */
    public EffectTrackData trackData = new EffectTrackData();
    private CurveParams precisionModel = new CurveParams();
    private SpeechModel speechModel = new SpeechModel();
    private boolean reverse;
    /**
     * Both paths start as empty strings, not null, so a new attribute is equal to another new one.
     */
    private String reverseSrc = "";
    private String originSrc = "";

    public CurveParams getPrecisionModel() {
        return precisionModel;
    }

    public void setPrecisionModel(CurveParams precisionModel) {
        this.precisionModel = precisionModel;
    }

    /**
     * Returns the live object and there is no setter, so changes through it affect this attribute
     * directly.
     */
    public SpeechModel getSpeechModel() {
        return speechModel;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public String getReverseSrc() {
        return reverseSrc;
    }

    public String getOriginSrc() {
        return originSrc;
    }

    public void setReverseSrc(String reverseSrc) {
        this.reverseSrc = reverseSrc;
    }

    public void setOriginSrc(String originSrc) {
        this.originSrc = originSrc;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies reverse and the two strings; strings cannot change, so sharing them
        // is harmless.
        KitEffectAttribute copy = (KitEffectAttribute) super.clone();
        // Each model is copied separately so that edits to the copy's models do not reach the
        // original. A null model stays null in the copy.
        copy.trackData = trackData == null ? null : trackData.clone();
        copy.precisionModel = precisionModel == null ? null : (CurveParams) precisionModel.clone();
        copy.speechModel = speechModel == null ? null : speechModel.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KitEffectAttribute)) {
            return false;
        }
        KitEffectAttribute that = (KitEffectAttribute) o;
        // Two attributes that differ only in their precision or speech model count as equal here.
        return reverse == that.reverse && Objects.equals(reverseSrc, that.reverseSrc)
                && Objects.equals(originSrc, that.originSrc) && Objects.equals(trackData, that.trackData);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal attributes always have equal hashes.
        return Objects.hash(reverse, reverseSrc, originSrc, trackData);
    }

    /** Whether the subtitle was made from speech. */
    public static class SpeechModel {
        private boolean speechSubtitle;
        /** Whether the subtitle was placed by a subtitle refresh (see SubtitleRefreshOperate). */
        private boolean translateString;

        public boolean isSpeechSubtitle() {
            return speechSubtitle;
        }

        public boolean isTranslateString() {
            return translateString;
        }

        public void setTranslateString(boolean translateString) {
            this.translateString = translateString;
        }

        /**
         * Package-private; clone uses it to give the copy its own flags.
         */
        SpeechModel copy() {
            SpeechModel copy = new SpeechModel();
            copy.speechSubtitle = speechSubtitle;
            copy.translateString = translateString;
            return copy;
        }
    }
}
