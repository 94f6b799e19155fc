/*
 * Describes one adjustable attribute of a sub-plugin: its id, name, value range and display
 * settings, plus its list of keyframes. clone copies each field into a new item, so the copy can
 * be edited apart from the source.
 */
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
    /** The attribute's range and current value, as the template's property info gives them. */
    public int min_value;
    public int max_value;
    public int cur_value;
    public int step;
    public int control_type;
    public boolean is_support_key;
    public boolean is_unlimited_mode;
    public String wildcard;
    public String unit;
    public int precision;
    public int adjust_pos;

    @Override
    public SubPluginAttriItem clone() {
        SubPluginAttriItem copy = new SubPluginAttriItem();
        copy.id = id;
        copy.name = name;
        // A new list of copied keyframes via BaseKeyFrame.cloneLists, or null when the source list
        // is null. Each keyframe's easing curve is still shared.
        copy.keyAttriList = KeyAttributeInfo.cloneLists(keyAttriList);
        copy.min_value = min_value;
        copy.max_value = max_value;
        copy.cur_value = cur_value;
        copy.step = step;
        copy.control_type = control_type;
        copy.is_support_key = is_support_key;
        copy.is_unlimited_mode = is_unlimited_mode;
        // Strings are immutable, so sharing wildcard and unit is enough.
        copy.wildcard = wildcard;
        copy.unit = unit;
        copy.precision = precision;
        copy.adjust_pos = adjust_pos;
        return copy;
    }
}
