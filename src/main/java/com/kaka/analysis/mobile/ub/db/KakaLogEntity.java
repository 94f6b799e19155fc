package com.kaka.analysis.mobile.ub.db;

/**
 * One stored event: its row id, its JSON text, and when it was recorded.
 */
public class KakaLogEntity {
    public Long id;
    public String data;
    public Long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
