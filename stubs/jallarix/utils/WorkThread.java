// Stand-in for the native video engine's jallarix.utils.WorkThread (the engine library is not available here): a task queue thread
package jallarix.utils;

import java.util.concurrent.LinkedBlockingQueue;

/** A thread that runs its tasks in turn through its callback. */
public class WorkThread extends Thread {
    private final WorkThreadCB callback;
    private final LinkedBlockingQueue<WorkThreadTaskItem> tasks = new LinkedBlockingQueue<>();

    public WorkThread(WorkThreadCB callback, String name) {
        super(name);
        this.callback = callback;
    }

    public int addTask(String tag, WorkThreadTaskItem item) {
        item.strTag = tag;
        tasks.add(item);
        return 0;
    }

    public void setOSThreadPriority(int priority) {
    }

    public void setIdleMode(int mode) {
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            WorkThreadTaskItem item;
            try {
                item = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                callback.onEvent(item.nTaskType, 0, 0, item);
            } finally {
                item.finish();
            }
        }
    }

    public interface WorkThreadCB {
        void onEvent(int eventId, int param1, int param2, WorkThreadTaskItem item);
    }
}
