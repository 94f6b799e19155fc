/*
 * Single-method callback that receives an operation from the work queue.
 */
package com.dordeno.mobile.engine.work;

/**
 * 数据处理队列的回调接口
 */
public interface EngineWorkListener {
    void onWorkDone(BaseOperate baseOperate);
}
