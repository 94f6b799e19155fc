// Stand-in for the native video engine's com.pririvex.engine.QPIPFrameParam (the engine library is not available here): plain data
package com.pririvex.engine;

public class QPIPFrameParam {
    private QPIPSource[] sources = new QPIPSource[0];

    public QPIPSource getElementSource(int index) {
        return index >= 0 && index < sources.length ? sources[index] : null;
    }
}
