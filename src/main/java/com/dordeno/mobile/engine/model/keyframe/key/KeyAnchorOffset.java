/*
 * A keyframe that holds an anchor offset as a 3D value and copies it deeply on clone.
 */
package com.dordeno.mobile.engine.model.keyframe.key;

import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

/**
 * A keyframe's anchorOffset: x, y and z at its relative time.
 */
public class KeyAnchorOffset extends BaseKeyFrame {
    public Ve3DDataF anchorOffset;

    public KeyAnchorOffset(int relativeTime, float x, float y, float z) {
        super(relativeTime);
        anchorOffset = new Ve3DDataF(x, y, z);
    }

    @Override
    public KeyAnchorOffset clone() {
        // The base clone already gives a new baseOffset. anchorOffset is then replaced so the copy
        // has its own.
        KeyAnchorOffset copy = (KeyAnchorOffset) super.clone();
        copy.anchorOffset = new Ve3DDataF(anchorOffset.x, anchorOffset.y, anchorOffset.z);
        return copy;
    }
}
