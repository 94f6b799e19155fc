/*
 * Callback that receives one string of log text per call.
 */
package com.dordeno.mobile.engine.listener;

public interface IEngineExternalLogListener {
    void onExternalLog(String logData);
}
