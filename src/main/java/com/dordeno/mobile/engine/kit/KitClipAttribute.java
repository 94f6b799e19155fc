/*
 * A serializable holder for per-clip editor state: source file, background, lock flag, compose id,
 * two crop-ratio flags and a cloud compose origin path. ClipAttributeUtils turns it into JSON
 * through Gson. Gson matches fields by name, so renaming a field changes the stored JSON keys, and
 * older data would no longer fill it.
 */
package com.dordeno.mobile.engine.kit;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Keeps code shrinking from removing or renaming these members, which Gson reaches by reflection.
 */
@Keep
public class KitClipAttribute implements Serializable {
    String file;
    String background;
    /**
     * The JSON key is the field name "isLock", while its accessors are isLock and setLock.
     */
    boolean isLock;
    private long composeTtid;
    private boolean isAiCropRatioChange;//是否ai智剪改变了画幅
    private String cloudComposeOriginFilePath;
    private boolean isPropRatioSelected;//画幅比例是否经过用户手动选择

    public String getBackground() {
        return background;
    }

    public String getCloudComposeOriginFilePath() {
        return cloudComposeOriginFilePath;
    }

    public long getComposeTtid() {
        return composeTtid;
    }

    public void setCloudComposeOriginFilePath(String cloudComposeOriginFilePath) {
        this.cloudComposeOriginFilePath = cloudComposeOriginFilePath;
    }

    public String getFile() {
        return file;
    }

    public boolean isAiCropRatioChange() {
        return isAiCropRatioChange;
    }

    public boolean isLock() {
        return isLock;
    }

    public boolean isPropRatioSelected() {
        return isPropRatioSelected;
    }

    public void setAiCropRatioChange(boolean aiCropRatioChange) {
        isAiCropRatioChange = aiCropRatioChange;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setComposeTtid(long composeTtid) {
        this.composeTtid = composeTtid;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setPropRatioSelected(boolean propRatioSelected) {
        isPropRatioSelected = propRatioSelected;
    }
}
