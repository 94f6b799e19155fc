// Stand-in for the native video engine's com.pririvex.engine.QFilterParam (the engine library is not available here): plain data
package com.pririvex.engine;

public class QFilterParam {
    public int id;
    public int value;
}
