package com.dordeno.mobile.engine.work;

/**
 * 数据处理队列的工作量监听
 */
public interface IDequeCountListener {

    /**
     * Reports how many operations can be undone and redone.
     */
    void onCountChanged(int undoCount, int redoCount);

    /**
     * The backup stack key now in use (empty for the main stack).
     */
    void onWorkChanged(String tag);
}
