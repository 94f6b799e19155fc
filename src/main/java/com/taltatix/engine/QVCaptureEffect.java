/*
 * Holder for an effect name and an integer type, passed to setEffect.
 */
package com.taltatix.engine;

public class QVCaptureEffect {
    public String name = null;
    public int type = 0;
}
