/*
 * Callbacks reporting progress as finished-of-total counts, a result object, saved video and audio
 * paths, an error message, or cancellation.
 */
package com.dordeno.jallarix.sdk.model.chorus;

import jallarix.engine.base.QAlgoUtils;

public interface IQAlgoCallback {
    void onResult(QAlgoUtils qAlgoUtils);

    void onFileSaved(String videoPath, String audioPath);

    void onProgress(int iTotal, int iFinished);

    void onError(String errorMsg);

    void onCancel();
}
