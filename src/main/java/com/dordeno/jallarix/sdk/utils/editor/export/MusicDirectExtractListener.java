/*
 * Callbacks an export caller implements to hear of its start, integer progress, finish, error
 * code, result file path or cancellation.
 */
package com.dordeno.jallarix.sdk.utils.editor.export;

/**
 * 音频文件分解导出回调接口 *
 */
public interface MusicDirectExtractListener {

    void onStart();

    void onProgress(int prog);

    void onFinish();

    void onError(int errCode);

    void onSuccess(String resultFilePath);

    void onCancel();
}
