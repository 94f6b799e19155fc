/*
 * Serializable value for one entry of a SongInfo's prepares list; SongInfo.hasSpiltMusic reads its
 * type string.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SpiltInfo implements Serializable {
    public String type;
    public String fileUrl;
    public String fieldId;
    public String assetInfo;
    public String generateScene;
    /**
     * A fixed serialVersionUID keeps serialized data readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;


}
