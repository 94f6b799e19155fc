/*
 * Names a pay channel and decides, for a given Context, whether it intercepts.
 */
package com.dordeno.mobile.componnent.qviapservice.base.core;

import android.content.Context;

public interface PayInterceptor {
    boolean shouldIntercept(Context context);

    String getChannelName();
}
