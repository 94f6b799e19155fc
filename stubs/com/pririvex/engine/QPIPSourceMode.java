// Stand-in for the native video engine's com.pririvex.engine.QPIPSourceMode (the engine library is not available here): plain data
package com.pririvex.engine;

public class QPIPSourceMode {
}
