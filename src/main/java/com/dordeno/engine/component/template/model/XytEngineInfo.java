/*
 * Plain public-field holder for template attributes, kept by @Keep; it shares most fields with
 * XytInfo but holds sub-paster ids as a long array.
 */
package com.dordeno.engine.component.template.model;

import androidx.annotation.Keep;

@Keep
public class XytEngineInfo {

    public long ttidLong;
    public String title;
    public String extraInfo;
    public int templateType;
    public int catagoryID;

    public long[] subPasterIds;
    public boolean needDownload;
    public int version;

    public int layoutFlag;
    public int streamWidth;
    public int streamHeight;
    public int configureCount;
}
