package com.dordeno.mobile.engine.work;

/**
 * Told by the engine worker, on its own thread, after each operation has run, so that cached data
 * (clips, effects, storyboard, theme) is refreshed from the storyboard.
 */
public interface EngineRefreshDataListener {
    void onRefreshData(BaseOperate operate);
}
