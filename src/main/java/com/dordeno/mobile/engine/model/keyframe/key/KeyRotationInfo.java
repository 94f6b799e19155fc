/*
 * A keyframe that holds a rotation as a 3D value and copies it deeply on clone.
 */
package com.dordeno.mobile.engine.model.keyframe.key;

import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

/**
 * A keyframe's rotation: x, y and z at its relative time.
 */
public class KeyRotationInfo extends BaseKeyFrame {
    public Ve3DDataF rotation;

    public KeyRotationInfo(int relativeTime, float x, float y, float z) {
        super(relativeTime);
        rotation = new Ve3DDataF(x, y, z);
    }

    @Override
    public KeyRotationInfo clone() {
        // After the base clone, rotation is replaced with a new Ve3DDataF. Without this, the copy
        // and the source would share one rotation.
        KeyRotationInfo copy = (KeyRotationInfo) super.clone();
        copy.rotation = new Ve3DDataF(rotation.x, rotation.y, rotation.z);
        return copy;
    }
}
