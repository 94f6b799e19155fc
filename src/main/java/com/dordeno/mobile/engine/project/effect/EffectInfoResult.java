package com.dordeno.mobile.engine.project.effect;

/**
 * What an effect info request found: the effect's position pair, or its position and area.
 */
public class EffectInfoResult {
    public EffectPosInfoPair posPair;
    public EffectPosRect posRect;

    public EffectPosInfoPair getPosPair() {
        return posPair;
    }

    public void setPosPair(EffectPosInfoPair posPair) {
        this.posPair = posPair;
    }

    public EffectPosRect getPosRect() {
        return posRect;
    }

    public void setPosRect(EffectPosRect posRect) {
        this.posRect = posRect;
    }
}
