// Stand-in for the engine's event receiver (com.dordeno.engine.event.QEventReceiver; the engine is not
// available here): holds the listener that the engine's events go to.
package com.dordeno.engine.event;

public final class QEventReceiver {
    private static volatile IQEventListener listener;

    private QEventReceiver() {
    }

    public static void init(IQEventListener eventListener) {
        listener = eventListener;
    }
}
