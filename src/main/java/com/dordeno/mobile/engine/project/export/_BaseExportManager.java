package com.dordeno.mobile.engine.project.export;

import android.os.Handler;
import android.os.Looper;

import com.dordeno.mobile.engine.entity.VeMSize;

import app.EngineFacade;
import exportoptions.ExportOptions;
import exportparams.CoverInfo;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.QSessionState;
import jallarix.engine.producer.QProducer;
import jallarix.engine.storyboard.QStoryboard;

/**
 * Runs one export of a storyboard through the engine's producer and tells the listener how it
 * goes: onExportStart when it starts, onExportProgress with the progress (0 to 100), then
 * onExportSuccess with the written path, or onExportFail with the error, or onExportCancel when
 * it was cancelled (the callers record onExportCancel as a cancelled export).
 * <p>
 * storyboard is the storyboard to export, exportParams the export parameters, exportOptions the
 * export options, exportPath the output path; subclasses set them before calling startProducer.
 * The listener hears all of these on the main thread, as its callers update their screens from
 * them.
 */
public abstract class _BaseExportManager {
    public QStoryboard storyboard;
    public CoverInfo exportParams;
    public ExportOptions exportOptions;
    public String exportPath;
    public final ExportListener listener;
    public QProducer producer;
    public volatile boolean cancelled;
    private final Handler main = new Handler(Looper.getMainLooper());

    public _BaseExportManager(ExportListener listener) {
        this.listener = listener;
    }

    /**
     * Clears what a previous run left: its producer and the cancelled flag.
     */
    public void reset() {
        releaseProducer();
        cancelled = false;
    }

    /**
     * Reports an error (or, with cancel, a cancellation) to the listener.
     */
    public void reportError(int code, String message, boolean cancel) {
        if (listener == null) {
            return;
        }
        main.post(() -> {
            if (cancel) {
                listener.onExportCancel();
            } else {
                listener.onExportFail(code, message);
            }
        });
    }

    /**
     * Starts the producer on the storyboard, writing to path at the given size. The export mode
     * and the extra flags pick the encoder, which the engine chooses itself here. Returns 0 when
     * the export started, else the engine's error code (also reported through reportError).
     */
    public int startProducer(String path, VeMSize size, int exportMode, int extraFlags) {
        if (storyboard == null || path == null || size == null) {
            reportError(2, "no storyboard, path or size", false);
            return 2;
        }
        final String outputPath = path;
        producer = new QProducer();
        int res = producer.init(EngineFacade.getQEngine(), new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState state) {
                main.post(() -> onProducerState(state, outputPath));
                return 0;
            }
        });
        if (res == 0) {
            res = producer.activeStream(storyboard);
        }
        if (res == 0) {
            if (listener != null) {
                main.post(listener::onExportStart);
            }
            res = producer.start(outputPath, size.width, size.height);
        }
        if (res != 0) {
            releaseProducer();
            reportError(res, "producer start failed", false);
        }
        return res;
    }

    public void onProducerState(QSessionState state, String outputPath) {
        if (listener == null) {
            return;
        }
        if (state.getStatus() == QSessionState.STATUS_TYPE_RUNNING) {
            int duration = state.getDuration();
            listener.onExportProgress(duration <= 0 ? 0f : state.getCurrentTime() * 100f / duration);
        } else if (state.getStatus() == QSessionState.STATUS_TYPE_STOPPED) {
            if (cancelled) {
                listener.onExportCancel();
            } else if (state.getErrorCode() != 0) {
                listener.onExportFail(state.getErrorCode(), "export failed");
            } else {
                listener.onExportSuccess(outputPath);
            }
        }
    }

    /**
     * Cancels a running export; the listener hears onExportCancel when the producer has stopped.
     */
    public void cancel() {
        cancelled = true;
        if (producer != null) {
            producer.cancel();
        }
    }

    public void releaseProducer() {
        if (producer != null) {
            producer.unInit();
            producer = null;
        }
    }
}
