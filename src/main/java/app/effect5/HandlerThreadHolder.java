/*
 * Lazily creates one background-priority handler thread that the whole process shares, starts it
 * on the first request and returns it on every later one. Its thread class ignores repeated start
 * calls and refuses quit, quitSafely and interrupt, so the shared thread keeps running once
 * started.
 */
package app.effect5;

import android.os.HandlerThread;
import android.os.Process;

public class HandlerThreadHolder {

    public static HandlerThread sharedThread;

    /**
     * Synchronized on the class, so two first callers cannot each create and start a thread.
     */
    public static synchronized HandlerThread getSharedThread() {
        if (sharedThread == null) {
            sharedThread = new SafeHandlerThread("CommonHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
            sharedThread.start();
        }
        return sharedThread;
    }

    /**
     * 只能启动一次且不能被退出或中断的 HandlerThread
     */
    public static class SafeHandlerThread extends HandlerThread {

        public boolean started = false;

        public SafeHandlerThread(String name) {
            super(name);
        }

        public SafeHandlerThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        public synchronized void start() {
            if (started) {
                return;
            } else {
                super.start();
                started = true;
            }
        }

        @Override
        public boolean quitSafely() {
            return false;
        }

        @Override
        public boolean quit() {
            return false;
        }

        @Override
        public void interrupt() {

        }
    }
}
