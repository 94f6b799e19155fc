package com.dordeno.mobile.engine.model.keyframe.key;

/**
 * A keyframe of an on/off attribute (such as a mask's reverse) at its relative time.
 */
public class KeyBAttrInfo extends BaseKeyFrame {
    public boolean attrValue;

    public KeyBAttrInfo(int relativeTime, boolean attrValue) {
        super(relativeTime);
        this.attrValue = attrValue;
    }

    @Override
    public KeyBAttrInfo clone() {
        return (KeyBAttrInfo) super.clone();
    }
}
