/*
 * Contract for handing storyboards to a workspace; handleOperate passes saveStoryboard a
 * duplicated storyboard and an async flag.
 */
package com.dordeno.mobile.engine.work;

import com.dordeno.mobile.engine.project.IQEWorkSpace;

import jallarix.engine.storyboard.QStoryboard;

public interface WorkSpaceApi {
    boolean isValid();

    void setStoryboard(QStoryboard storyboard);

    void setSaveEnabled(boolean enabled);

    void saveStoryboard(QStoryboard storyboard, boolean async);

    IQEWorkSpace getWorkSpace();

    @Deprecated
    void release();
}
