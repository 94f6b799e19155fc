package com.dordeno.mobile.engine.work;

/**
 * 数据处理队列的工作量监听
 */
public interface IDequeCountListener {

    /**
     * Reports how many operations are waiting and how many have completed.
     */
    void onCountChanged(int waitNum, int completeNum);

    /**
     * 正在处理的任务
     */
    void onWorkChanged(String tag);
}
