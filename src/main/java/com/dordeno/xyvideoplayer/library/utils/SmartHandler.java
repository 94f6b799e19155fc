/*
 * Android Handler that hands each delivered message to a replaceable listener and drops it while
 * none is set; clearCallbacks removes every pending callback and message in one call.
 */
package com.dordeno.xyvideoplayer.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SmartHandler extends Handler {

    public SmartHandleListener listener;

    @Override
    public void handleMessage(Message msg) {
        // The field is read once into a local so the null check and the call use the same listener
        // even if setListener runs meanwhile.
        SmartHandleListener listener = this.listener;
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }

    public SmartHandler() {
        super();
    }

    public SmartHandler(Looper looper){
        super(looper);
    }

    public void setListener(SmartHandleListener listener) {
        this.listener = listener;
    }

    public void clearCallbacks() {
        removeCallbacksAndMessages(null);
    }

    public interface SmartHandleListener {
        void handleMessage(Message msg);
    }
}
