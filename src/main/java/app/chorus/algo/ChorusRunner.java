/*
 * Starts an audio chorus analysis on a media file, using the engine from EngineFacade, and reports
 * through a ChorusCallbackWrapper. startChorus builds init params holding one chorus parameter,
 * creates a QAlgoUtils with a state listener, and then starts it. The listener turns engine states
 * into wrapper calls, which reach the caller on the UI thread. Start is tried only after Create
 * returns 0.
 */
package app.chorus.algo;

import android.app.Activity;

import com.dordeno.jallarix.sdk.model.chorus.IQAlgoCallback;

import app.EngineFacade;

import jallarix.engine.base.QAlgoUtils;
import jallarix.engine.base.QAlgoUtilsInitParam;
import jallarix.engine.base.QAlgoUtilsResult;
import jallarix.engine.base.QRange;

public class ChorusRunner {
    public ChorusRunner() {
    }

    public static void startChorus(Activity activity, String mediaPath, IQAlgoCallback callback) {
        final QAlgoUtils qAlgoUtils = new QAlgoUtils();
        QAlgoUtilsInitParam qAlgoUtilsInitParam = new QAlgoUtilsInitParam();
        qAlgoUtilsInitParam.mediaPath = mediaPath;
        // There is exactly one parameter slot, holding a chorus parameter with its default values.
        qAlgoUtilsInitParam.params = new QAlgoUtilsInitParam.QAlgoUtilsParamBase[1];
        qAlgoUtilsInitParam.params[0] = new QAlgoUtilsInitParam.QAlgoUtilsParamAudioChorus();
        // The wrapper gets the same instance so that it can Destroy it when an event is forwarded.
        final ChorusCallbackWrapper chorusCallbackWrapper = new ChorusCallbackWrapper(activity, qAlgoUtils, callback);
        int nRet = qAlgoUtils.Create(EngineFacade.getQEngine(), qAlgoUtilsInitParam,
                qSessionState -> {
                    if (qSessionState.getErrorCode() == 0) {
                        if (qSessionState.getStatus() == 4) {
                            QAlgoUtilsResult result = qAlgoUtils.GetResult();
                            // Each check guards the next dereference. If any check fails, control
                            // falls through to the onFileSaved report that carries the status
                            // text.
                            if (!(result == null || result.resultData == null || result.resultData.length <= 0)) {
                                QAlgoUtilsResult.QAlgoUtilsResultData qAlgoUtilsResultData = result.resultData[0];
                                if (!(qAlgoUtilsResultData == null || qAlgoUtilsResultData.algoType != 1000 || qAlgoUtilsResultData.result == null || qAlgoUtilsResultData.result.length <= 0 || qAlgoUtilsResultData.result[0] == null || qAlgoUtilsResultData.result[0].resultType != 1 || !(qAlgoUtilsResultData.result[0] instanceof QAlgoUtilsResult.QAlgoUtilsResultRange))) {
                                    QRange range = ((QAlgoUtilsResult.QAlgoUtilsResultRange) qAlgoUtilsResultData.result[0]).range;
                                    // A range whose second value is positive becomes the two
                                    // progress arguments; for example, range (1200, 4500) calls
                                    // onProgress(1200, 4500).
                                    if (range != null && range.get(1) > 0) {
                                        chorusCallbackWrapper.onProgress(range.get(0), range.get(1));
                                        return 0;
                                    }
                                }
                            }
                            // Reached when the status is 4 but the result is missing or not of the
                            // expected shape; the first argument then reads "status:4".
                            chorusCallbackWrapper.onFileSaved("status:" + qSessionState.getStatus(), "");
                            return 0;
                        }
                        // Without an error, only status 6 leads anywhere, and the listener returns
                        // quietly for every other status.
                        if (qSessionState.getStatus() != 6) {
                            return 0;
                        }
                        chorusCallbackWrapper.onCancel();
                        return 0;
                    }
                    // A non-zero error code is reported through onFileSaved; for example, code -3
                    // gives "ErrorCode:-3" with an empty second argument.
                    chorusCallbackWrapper.onFileSaved("ErrorCode:" + qSessionState.getErrorCode(), "");
                    return 0;
                });
        // Create and Start must both return 0, and the caller then gets the running QAlgoUtils
        // through onResult. The first non-zero code goes to onError as "res:<code>".
        if (nRet == 0) {
            nRet = qAlgoUtils.Start();
            if (nRet == 0) {
                // This goes to the caller's callback directly, not through the wrapper, so the
                // running instance is not destroyed here.
                callback.onResult(qAlgoUtils);
                return;
            }
        }
        chorusCallbackWrapper.onError("res:" + nRet);
    }
}
