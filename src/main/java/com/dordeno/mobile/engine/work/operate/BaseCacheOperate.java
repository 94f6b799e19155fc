package com.dordeno.mobile.engine.work.operate;

import com.dordeno.mobile.engine.work.BaseOperate;

/**
 * Base of the operations that only update cached data: the worker neither refreshes the player
 * nor saves the project after them, and they cannot be undone.
 */
public abstract class BaseCacheOperate extends BaseOperate {
    @Override
    public boolean canUndo() {
        return false;
    }
}
