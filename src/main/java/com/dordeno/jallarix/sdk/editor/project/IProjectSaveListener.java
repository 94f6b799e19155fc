/*
 * Callback pair notified when saving a project file starts and when it finishes.
 */
package com.dordeno.jallarix.sdk.editor.project;

public interface IProjectSaveListener {

    void onSaveStart(String projectFilePath);

    /**
     * 保存结束，回调结果
     */
    void onSaveFinish(String projectFilePath);
}
