// Stand-in for the native video engine's jallarix.engine.producer.QProducer (the engine library is not available here): writes the export file and reports progress
package jallarix.engine.producer;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.QSessionState;
import jallarix.engine.base.StandInStore;
import jallarix.engine.storyboard.QStoryboard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Exports a storyboard to a file. Nothing is encoded here: the file written holds the
 * storyboard's duration and size as text. Progress goes to the listener as RUNNING states
 * (current time of the duration), one every STEP_MS as an export takes its time (so that a cancel
 * from the screen comes before the end), then one STOPPED state with the error code.
 */
public class QProducer {
    public static final int PROP_PARAM = 24577;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_STOPPED = 4;
    private static final int STEPS = 10;
    private static final long STEP_MS = 200;
    private QEngine engine;
    private QStoryboard storyboard;
    private IQSessionStateListener listener;
    private volatile boolean cancelled;
    private Thread worker;

    public int init(QEngine engine, IQSessionStateListener listener) {
        if (engine == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.engine = engine;
        this.listener = listener;
        return 0;
    }

    public int activeStream(QStoryboard storyboard) {
        if (storyboard == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.storyboard = storyboard;
        return 0;
    }

    public synchronized int start(String path, int width, int height) {
        if (engine == null || storyboard == null || path == null) {
            return StandInStore.ERR_INVALID_STATE;
        }
        cancelled = false;
        int duration = storyboard.getDuration();
        worker = new Thread(() -> {
            for (int i = 1; i <= STEPS && !cancelled; i++) {
                try {
                    Thread.sleep(STEP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                notifyState(STATUS_RUNNING, 0, duration * i / STEPS, duration);
            }
            if (cancelled) {
                new File(path).delete();
                notifyState(STATUS_STOPPED, 0, 0, duration);
                return;
            }
            notifyState(STATUS_STOPPED, write(path, duration, width, height), duration, duration);
        }, "QProducer");
        worker.start();
        return 0;
    }

    private static int write(String path, int duration, int width, int height) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("duration=" + duration + "\nsize=" + width + "x" + height + "\n").getBytes("UTF-8"));
            return 0;
        } catch (IOException e) {
            return StandInStore.ERR_IO;
        }
    }

    private void notifyState(int status, int errorCode, int time, int duration) {
        if (listener != null) {
            listener.onSessionStatus(new QSessionState(status, errorCode, time, duration));
        }
    }

    public int cancel() {
        cancelled = true;
        return 0;
    }

    public int unInit() {
        cancelled = true;
        storyboard = null;
        return 0;
    }

    public static class QProducerErrInfo {
        public int mErrTime;
        public int mAPrcErr;
        public int mVDecErr;
        public int mVPrcErr;
        public boolean mbTransition;
        public int mClipIndex;
        public int mLeftClipIndex;
        public int mRightClipIndex;
        public boolean mHWException;
    }
}
