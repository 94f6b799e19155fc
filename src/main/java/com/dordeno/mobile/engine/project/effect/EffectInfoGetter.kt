/*
 * Starts EffectInfoTask jobs on an engine workspace and passes each successful task's result to
 * the callback stored in its request. requestEffectInfo registers the shared observer first and
 * then executes the task, so the finished task reaches the observer.
 */
package com.dordeno.mobile.engine.project.effect

import androidx.annotation.MainThread
import app.effect.EffectInfoTask
import com.dordeno.mobile.engine.project.observer.BaseObserver
import com.dordeno.mobile.engine.work.IEngine
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import project.util.TimeHolder

/**
 * 通过引擎任务查询Effect信息
 */
object EffectInfoGetter {
    /**
     * 作业结束时调用
     */
    @JvmField
    var observer = BaseObserver { basicOperate ->
        if (!basicOperate.isSucceeded) {
            // Failed tasks stop here, so their request callbacks are never invoked.
            return@BaseObserver
        }

        if (basicOperate is EffectInfoTask) {
            notifyCallback(basicOperate)
        }
    }

    /**
     * 请求获取EffectInfo接信息
     */
    @JvmStatic
    @MainThread
    fun requestEffectInfo(effectGetInfo: EffectInfoGetRequest, engine: IEngine?): Boolean {
        // Without an engine, nothing is queued and false is returned.
        return if (engine == null) {
            false
        } else {
            engine.getWorkSpace().addOb(observer)
            engine.getWorkSpace().execute(EffectInfoTask(effectGetInfo))
            true
        }
    }

    @JvmStatic
    fun isNotMainThread(): Boolean {
        return Thread.currentThread().id != TimeHolder.INSTANCE.getLastTime()
    }

    fun notifyCallback(task: EffectInfoTask?) {
        if (task != null) {
            task.params?.callback?.onResult(task.result)
        }
    }
}
