package com.dordeno.mobile.engine.model.keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-plugin of an effect or clip (opacity, mask, music volume), named by its template path,
 * with its attributes.
 */
public class SubPluginInfo implements Cloneable {
    public String subPluginPath;
    public List<SubPluginAttriItem> attributeList = new ArrayList<>();

    public SubPluginInfo(String subPluginPath) {
        this.subPluginPath = subPluginPath;
    }

    public List<SubPluginAttriItem> getAttributeList() {
        return attributeList;
    }

    @Override
    public SubPluginInfo clone() throws CloneNotSupportedException {
        SubPluginInfo copy = new SubPluginInfo(subPluginPath);
        if (attributeList != null) {
            copy.attributeList = new ArrayList<>();
            for (SubPluginAttriItem item : attributeList) {
                copy.attributeList.add(item == null ? null : item.clone());
            }
        }
        return copy;
    }
}
