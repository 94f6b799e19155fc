package com.dordeno.mobile.engine.model.keyframe;

import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;

import java.util.List;

/**
 * One attribute of a sub-plugin, with its keyframes.
 */
public class SubPluginAttriItem implements Cloneable {
    public int id;
    public String name;
    public List<KeyAttributeInfo> keyAttriList;

    @Override
    public SubPluginAttriItem clone() {
        SubPluginAttriItem copy = new SubPluginAttriItem();
        copy.id = id;
        copy.name = name;
        copy.keyAttriList = KeyAttributeInfo.cloneLists(keyAttriList);
        return copy;
    }
}
