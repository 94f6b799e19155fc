/*
 * Callback pair around a project data read: a start signal, then the loaded QProjectData.
 */
package com.dordeno.mobile.engine.project;

import jallarix.engine.storyboard.QProjectData;

/**
 * qproject data read listener
 */
public interface QProjectLoadListener {
    void onLoadStart();
    void onLoaded(QProjectData Data);
}
