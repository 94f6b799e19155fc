package com.dordeno.mobile.engine.model.keyframe.key;

import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

/**
 * A keyframe's center: x, y and z at its relative time.
 */
public class KeyPosInfo extends BaseKeyFrame {
    public Ve3DDataF center;

    public KeyPosInfo(int relativeTime, float x, float y, float z) {
        super(relativeTime);
        center = new Ve3DDataF(x, y, z);
    }

    @Override
    public KeyPosInfo clone() {
        KeyPosInfo copy = (KeyPosInfo) super.clone();
        copy.center = new Ve3DDataF(center.x, center.y, center.z);
        return copy;
    }
}
