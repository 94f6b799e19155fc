// Stand-in for the native video engine's com.pririvex.engine.QPIPSource (the engine library is not available here): plain data
package com.pririvex.engine;

import jallarix.utils.QRect;

public class QPIPSource {
    private int type;
    private QRect cropRegion = new QRect(0, 0, 10000, 10000);

    public int getType() {
        return type;
    }

    public QRect getCropRegion() {
        return cropRegion;
    }
}
