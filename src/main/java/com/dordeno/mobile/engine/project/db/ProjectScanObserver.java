package com.dordeno.mobile.engine.project.db;

/**
 * 观察者类
 */
public interface ProjectScanObserver {

    /**
     * 完成扫描
     */
    void onScanComplete();
}
