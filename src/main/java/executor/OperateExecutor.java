package executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine worker's tasks one at a time, in the order they were queued.
 */
public class OperateExecutor extends ThreadPoolExecutor {
    public volatile boolean shuttingDown;

    public OperateExecutor() {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, "EngineWorker");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Marks the executor as closing; tasks queued after this (the last clearQueue) still run.
     */
    public void prepareShutdown() {
        shuttingDown = true;
    }
}
