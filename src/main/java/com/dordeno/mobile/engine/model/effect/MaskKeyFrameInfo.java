/*
 * Keeps a mask's keyframes as four independent lists: position, rotation angle, feathering and
 * reverse state. isHadKeyFrame reports whether any list holds at least one entry, and clone builds
 * a copy whose non-null lists come from each element type's cloneLists. Every list may be null, so
 * both methods check for null before touching one.
 */
package com.dordeno.mobile.engine.model.effect;

import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyBAttrInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyMaskPosInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaskKeyFrameInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = -3480041144662968851L;

    /**
     * 离散的位置信息
     */
    public List<KeyMaskPosInfo> maskPosList = new ArrayList<>();

    /**
     * 离散的旋转角度信息
     */
    public List<KeyAttributeInfo> rotationList = new ArrayList<>();

    /**
     * 离散的羽化信息
     */
    public List<KeyAttributeInfo> softnessList = new ArrayList<>();

    /**
     * 反向信息列表
     */
    public List<KeyBAttrInfo> reverseList = new ArrayList<>();

    public MaskKeyFrameInfo() {
    }

    /**
     * The given lists are stored as passed, not copied, so the caller and this object share them,
     * and a null argument leaves that list null.
     */
    public MaskKeyFrameInfo(List<KeyMaskPosInfo> maskPosList, List<KeyAttributeInfo> rotationList, List<KeyAttributeInfo> softnessList, List<KeyBAttrInfo> reverseList) {
        this.maskPosList = maskPosList;
        this.rotationList = rotationList;
        this.softnessList = softnessList;
        this.reverseList = reverseList;
    }

    /**
     * 是否含有关键帧
     *
     * @return true 含有，false 不含
     */
    public boolean isHadKeyFrame() {
        // The lists are checked in order and the first non-empty one returns true; a null list
        // counts as empty. For example, all four null gives false, while null lists with a single
        // reverse entry gives true.
        if (maskPosList != null && maskPosList.size() > 0) {
            return true;
        }

        if (rotationList != null && rotationList.size() > 0) {
            return true;
        }

        if (softnessList != null && softnessList.size() > 0) {
            return true;
        }

        if (reverseList != null && reverseList.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public MaskKeyFrameInfo clone() throws CloneNotSupportedException {
        // super.clone copies only the list references, so each non-null list is replaced below; a
        // null list stays null in the copy.
        MaskKeyFrameInfo keyFrameInfo = (MaskKeyFrameInfo) super.clone();
        if (maskPosList != null) {
            keyFrameInfo.maskPosList = KeyMaskPosInfo.cloneLists(maskPosList);
        }
        if (rotationList != null) {
            keyFrameInfo.rotationList = KeyAttributeInfo.cloneLists(rotationList);
        }
        if (softnessList != null) {
            keyFrameInfo.softnessList = KeyAttributeInfo.cloneLists(softnessList);
        }
        if (reverseList != null) {
            keyFrameInfo.reverseList = KeyBAttrInfo.cloneLists(reverseList);
        }
        return keyFrameInfo;
    }
}
