/*
 * Dispatches engine messages to one ICameraEventCallback: msg.what picks the event, and for one
 * code msg.arg1 picks a sub-event while arg2 and obj carry its data. It uses Handler's no-argument
 * constructor, so messages run on the Looper of the constructing thread, which must have one.
 * Codes and sub-events not listed are ignored, and nothing here calls onPrepared or onPause.
 */
package com.dordeno.mobile.engine.camera;

import android.os.Handler;
import android.os.Message;

import com.pririvex.engine.basicdef.QExpressionPasterStatus;

import jallarix.utils.WorkThreadTaskItem;

public class CameraEventHandler extends Handler {

    /**
     * Must be non-null, since each handled message calls it without a check.
     */
    public ICameraEventCallback listener;

    public CameraEventHandler(ICameraEventCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 536870913: {
                // obj must be a RecordInfo or null; any other type throws ClassCastException, and
                // null forwards a null path.
                MediaRecorderEngine.RecordInfo info = (MediaRecorderEngine.RecordInfo) msg.obj;
                if (info != null) {
                    listener.onPathResult(info.path);
                } else {
                    listener.onPathResult(null);
                }
            }
            break;

            case 536870914: {
                // Sub-event chosen by arg1; values without a case are dropped.
                switch (msg.arg1) {
                    case 1: {
                        boolean isMirror = false;
                        // An arg2 of 0 reports mirrored; any other value reports not mirrored.
                        if (msg.arg2 == 0) {
                            isMirror = true;
                        }
                        listener.onMirrorChanged(isMirror);
                    }
                    break;
                    case 2: {
                        listener.onCameraSwitched();
                    }
                    break;
                    case 3: {
                        listener.onRecordStart();
                    }
                    break;
                    case 4:
                        listener.onPreviewStart();
                        break;
                    case 6:
                        // Forwarded only when obj really is a WorkThreadTaskItem.
                        if (msg.obj instanceof WorkThreadTaskItem) {
                            listener.onTaskItem((WorkThreadTaskItem) msg.obj);
                        }
                        break;
                }
            }
            break;

            case 536883205:
                listener.onError();
                break;

            case 536883209: {
                listener.onFlashChanged(false);
            }
            break;

            case 536883210: {
                listener.onFlashChanged(true);
            }
            break;

            case 536883211:
                if (msg.obj instanceof QExpressionPasterStatus) {
                    // Expression paster status is not forwarded to the callback.
                }
                break;

            case 536883212:
                // A String obj is forwarded as the path; anything else forwards null.
                if (msg.obj instanceof String) {
                    listener.onPathResult((String) msg.obj);
                } else {
                    listener.onPathResult(null);
                }
                break;

            case 553648129: {
                listener.onRecordStop();
            }
            break;

            case 553648130:
                // The int in arg1 is widened to the long that onProgress takes.
                listener.onProgress(msg.arg1);
                break;

            case 553648131:
                listener.onPreviewStop();
                break;

            case 553652224:
                listener.onResume();
                break;

            case 553652225:
                listener.onStop();
                break;
        }
    }
}
