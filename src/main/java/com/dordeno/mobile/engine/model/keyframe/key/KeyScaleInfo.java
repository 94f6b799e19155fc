package com.dordeno.mobile.engine.model.keyframe.key;

import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

/**
 * A keyframe's scale: x, y and z at its relative time.
 */
public class KeyScaleInfo extends BaseKeyFrame {
    public Ve3DDataF scale;

    public KeyScaleInfo(int relativeTime, float x, float y, float z) {
        super(relativeTime);
        scale = new Ve3DDataF(x, y, z);
    }

    @Override
    public KeyScaleInfo clone() {
        KeyScaleInfo copy = (KeyScaleInfo) super.clone();
        copy.scale = new Ve3DDataF(scale.x, scale.y, scale.z);
        return copy;
    }
}
