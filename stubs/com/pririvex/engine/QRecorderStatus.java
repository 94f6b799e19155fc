// Stand-in for the native video engine's com.pririvex.engine.QRecorderStatus (the engine library is not available here): plain data
package com.pririvex.engine;

public class QRecorderStatus {
    public int mVFrameTS;
}
