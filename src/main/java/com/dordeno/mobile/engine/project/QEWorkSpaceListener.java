/*
 * Callback contract for workspace readiness and for storyboard state changes delivered as
 * StoryboardResult.
 */
package com.dordeno.mobile.engine.project;

import app.project.workspace.StoryboardResult;

public interface QEWorkSpaceListener {
    void onWorkSpaceReady(IQEWorkSpace workSpace);

    void onStateChanged(StoryboardResult storyboardResult);
}
