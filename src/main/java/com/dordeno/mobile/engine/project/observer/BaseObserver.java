/*
 * Single-callback contract for receiving BaseOperate instances through onOperate.
 */
package com.dordeno.mobile.engine.project.observer;

import com.dordeno.mobile.engine.work.BaseOperate;

public interface BaseObserver {
    void onOperate(BaseOperate op);
}
