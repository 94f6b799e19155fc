/*
 * Hands a push-event model to the activity's dealPushEvent 200 ms later, posted on the view
 * pager's message queue.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.todo.TODOParamModel

class PushEventDelayLambda(private val activity: HomeActivity, private val model: TODOParamModel) {
    operator fun invoke(): Boolean {
        // This returns postDelayed's result, which is false when the runnable could not be queued.
        return activity.mViewPager.postDelayed({ dispatchPushEvent(activity, model) }, 200)
    }

    companion object {
        internal fun dispatchPushEvent(activity: HomeActivity, model: TODOParamModel) {
            activity.dealPushEvent(model)
        }
    }
}
