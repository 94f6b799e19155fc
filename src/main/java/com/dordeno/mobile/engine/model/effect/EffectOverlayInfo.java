/*
 * Pairs an overlay file path with an integer level and can be serialized with a fixed
 * serialVersionUID. clone is a plain shallow copy, which fully separates the copy because both
 * fields are either an immutable String or an int.
 */
package com.dordeno.mobile.engine.model.effect;

import java.io.Serializable;

public class EffectOverlayInfo implements Serializable, Cloneable {
    public String overlayPath;//路径
    public int level;
    private static final long serialVersionUID = -7367889269959906998L;

    public EffectOverlayInfo(String overlayPath, int level) {
        this.overlayPath = overlayPath;
        this.level = level;
    }

    @Override
    public EffectOverlayInfo clone() throws CloneNotSupportedException {
        return (EffectOverlayInfo) super.clone();
    }

    @Override
    public String toString() {
        return "EffectOverlayInfo{" +
                "overlayPath='" + overlayPath + '\'' +
                ", level=" + level +
                '}';
    }
}
