/*
 * Forwards reported exceptions to one registered callback; setCallback replaces any earlier one,
 * and reports while none is set are dropped.
 */
package com.dordeno.mobile.component.utils;

public class VivaExceptions {
    public static ExceptionCallback callback;

    public static void setCallback(ExceptionCallback callback) {
        VivaExceptions.callback = callback;
    }

    public static void report(Exception e) {
        // Reading the field once keeps the null check and the call on the same callback.
        ExceptionCallback current = callback;
        if (current != null) {
            current.onException(e);
        }
    }

    public interface ExceptionCallback {
        void onException(Exception e);
    }
}
