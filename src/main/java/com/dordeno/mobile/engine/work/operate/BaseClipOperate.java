package com.dordeno.mobile.engine.work.operate;

import com.dordeno.mobile.engine.work.BaseOperate;

/**
 * Base of the clip operations: each names its operation type (and work type) for the worker's
 * listeners.
 */
public abstract class BaseClipOperate extends BaseOperate {
    public int getOperateType() {
        return 0;
    }

    public int getWorkType() {
        return getOperateType();
    }

    public int getOperateId() {
        return getOperateType();
    }
}
