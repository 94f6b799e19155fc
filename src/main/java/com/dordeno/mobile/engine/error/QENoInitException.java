/*
 * An unchecked exception with a fixed message saying the engine is not initialized.
 */
package com.dordeno.mobile.engine.error;

public class QENoInitException extends RuntimeException {

    private static final String errMsg = "viva-engine not init exception";

    public QENoInitException() {
        super(errMsg);
    }

}
