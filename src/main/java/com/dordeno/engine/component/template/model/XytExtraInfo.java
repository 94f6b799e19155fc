/*
 * Public-field holder that pairs a file path and file name with two integer ids, kept by @Keep.
 */
package com.dordeno.engine.component.template.model;

import androidx.annotation.Keep;

@Keep
public class XytExtraInfo {
    public String filePath;
    public int subTemplateID;
    public String fileName;
    public int fileID;
}
