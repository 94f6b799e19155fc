/*
 * Mutable record for one template, as stored and cached. XytInfoDaoImpl indexes it by ttidLong and
 * filePath, checks fromType against FromType to decide whether a missing file drops it at startup,
 * and leaves it out of one query when templateDefault is set. Its fields are public and are also
 * exposed through plain getters and setters, so both kinds of access reach the same state.
 */
package com.dordeno.engine.component.template.model;

import androidx.annotation.Keep;

@Keep
public class XytInfo {

    /**
     * This is boxed, so it can be null, unlike ttidLong; unboxing a null result of getId() into a
     * long throws.
     */
    public Long id;
    public String xytZipttId;
    public String ttidHexStr;
    /**
     * This is the key of XytInfoDaoImpl's ttid map, so changing it on a cached record leaves the
     * entry filed under the old value.
     */
    public long ttidLong;
    public String subPasterId;
    public String title;

    public boolean needDownload;
    /**
     * This is the key of XytInfoDaoImpl's path map. At startup, a non-Local record with a null
     * path makes new File throw.
     */
    public String filePath;
    public String fileName;
    /**
     * Only the Local value spares a record the file-existence check when the cache is loaded.
     */
    public int fromType;// see FromType: 1 means local, 2 sdcard source, 3 for developer
    public int templateType;
    public int version; // 素材文件版本号

    public int catagoryID; // 分类ID
    public String extraInfo;

    public int layoutFlag;
    public int streamWidth;
    public int streamHeight;
    public int configureCount;

    public long createTime;
    /**
     * When true, the record is left out of queryAllWithOutDft but still appears in the other
     * snapshots and lookups.
     */
    public boolean templateDefault;

    public boolean isTemplateDefault() {
        return templateDefault;
    }

    public void setTemplateDefault(boolean templateDefault) {
        this.templateDefault = templateDefault;
    }

    public boolean getNeedDownload() {
        return this.needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFromType() {
        return this.fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTemplateType() {
        return this.templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public int getCatagoryID() {
        return this.catagoryID;
    }

    public void setCatagoryID(int catagoryID) {
        this.catagoryID = catagoryID;
    }

    public String getSubPasterId() {
        return this.subPasterId;
    }

    public void setSubPasterId(String subPasterId) {
        this.subPasterId = subPasterId;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getXytZipttId() {
        return this.xytZipttId;
    }

    public void setXytZipttId(String xytZipttId) {
        this.xytZipttId = xytZipttId;
    }

    public int getConfigureCount() {
        return this.configureCount;
    }

    public void setConfigureCount(int configureCount) {
        this.configureCount = configureCount;
    }

    public int getStreamWidth() {
        return this.streamWidth;
    }

    public void setStreamWidth(int streamWidth) {
        this.streamWidth = streamWidth;
    }

    public int getStreamHeight() {
        return this.streamHeight;
    }

    public void setStreamHeight(int streamHeight) {
        this.streamHeight = streamHeight;
    }

    public int getLayoutFlag() {
        return this.layoutFlag;
    }

    public void setLayoutFlag(int layoutFlag) {
        this.layoutFlag = layoutFlag;
    }

    public String getTtidHexStr() {
        return this.ttidHexStr;
    }

    public void setTtidHexStr(String ttidHexStr) {
        this.ttidHexStr = ttidHexStr;
    }

    public long getTtidLong() {
        return this.ttidLong;
    }

    public void setTtidLong(long ttidLong) {
        this.ttidLong = ttidLong;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Any path is stored as given. Calling this on a record already held by XytInfoDaoImpl does
     * not move its path-map entry.
     */
    public void setFilePath(String sdcardPath) {
        filePath = sdcardPath;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
