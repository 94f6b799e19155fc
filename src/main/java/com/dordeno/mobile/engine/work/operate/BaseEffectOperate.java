package com.dordeno.mobile.engine.work.operate;

import com.dordeno.mobile.engine.work.BaseOperate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base of the effect operations: each names the effect group (track) and effect it changes.
 */
public abstract class BaseEffectOperate extends BaseOperate {
    /** Marks an int that holds an effect operation type (the value getOperateType returns). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EffectOperateType {
    }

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
