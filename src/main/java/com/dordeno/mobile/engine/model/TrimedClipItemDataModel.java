package com.dordeno.mobile.engine.model;

import com.dordeno.mobile.engine.entity.VeRange;

import jallarix.engine.base.QRange;

/**
 * A timeline clip as the editor hands it to the engine: its file, trim, fade and clip ranges.
 */
public class TrimedClipItemDataModel {
    public String rawFilePath;
    public String originalPath;
    public Integer repeatCount;
    public boolean isImage;
    public boolean isTemp;
    public boolean isInMediaDir;
    public VeRange fadeRange;
    public VeRange clipRange;
    public long uniqueId;

    public String path;
    public QRange trimRange;
    public boolean locked;

    public void setPath(String path) {
        this.path = path;
    }

    public void setTrimRange(QRange trimRange) {
        this.trimRange = trimRange;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
