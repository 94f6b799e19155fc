/*
 * Callback contract that hands a ready IQEWorkSpace to its listener.
 */
package com.dordeno.mobile.engine.project;

public interface ClipWorkSpaceListener {
    void onWorkSpaceReady(IQEWorkSpace workSpace);
}
