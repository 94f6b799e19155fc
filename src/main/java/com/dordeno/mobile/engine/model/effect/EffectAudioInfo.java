/*
 * Holds the audio settings of an effect, with a field-by-field comparison and a shallow clone.
 * isDataEquals compares every field, and clone copies them all.
 */
package com.dordeno.mobile.engine.model.effect;

import java.util.Objects;

/**
 * The audio settings of a music or sound effect.
 */
public class EffectAudioInfo implements Cloneable {
    public int fadeInDuration;
    public int fadeOutDuration;
    public String musicTitle;
    public float soundTone;
    public boolean isRemoveNoise;
    public boolean isRepeat;
    public boolean isReverse;
    public EffectAiDubBindSubtitleInfo mEffectAiDubBindSubtitleInfo;

    public boolean isDataEquals(EffectAudioInfo other) {
        // A null argument gives false. soundTone is compared with ==, so a NaN tone never matches,
        // not even itself.
        return other != null
                && fadeInDuration == other.fadeInDuration
                && fadeOutDuration == other.fadeOutDuration
                && Objects.equals(musicTitle, other.musicTitle)
                && soundTone == other.soundTone
                && isRemoveNoise == other.isRemoveNoise
                && isRepeat == other.isRepeat
                && isReverse == other.isReverse
                && Objects.equals(mEffectAiDubBindSubtitleInfo, other.mEffectAiDubBindSubtitleInfo);
    }

    @Override
    public EffectAudioInfo clone() throws CloneNotSupportedException {
        // The copy is shallow: it shares mEffectAiDubBindSubtitleInfo with the original, so
        // changes to that object show in both.
        return (EffectAudioInfo) super.clone();
    }
}
