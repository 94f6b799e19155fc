/*
 * An ARouter navigation callback whose four hooks are empty, so a navigation that uses it gets no
 * follow-up on found, lost, arrival or interrupt.
 */
package com.priretro.ailab.slide

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback

class EmptyNavigationCallback : NavigationCallback {
    override fun onFound(postcard: Postcard?) {

    }

    override fun onLost(postcard: Postcard?) {

    }

    override fun onArrival(postcard: Postcard?) {

    }

    override fun onInterrupt(postcard: Postcard?) {

    }
}
