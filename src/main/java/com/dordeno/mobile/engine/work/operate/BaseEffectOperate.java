package com.dordeno.mobile.engine.work.operate;

import com.dordeno.mobile.engine.work.BaseOperate;

/**
 * Base of the effect operations: each names the effect group (track) and effect it changes.
 */
public abstract class BaseEffectOperate extends BaseOperate {
    public int getTrackId() {
        return 0;
    }

    public int getEffectId() {
        return 0;
    }

    public int getOperateType() {
        return 0;
    }
}
