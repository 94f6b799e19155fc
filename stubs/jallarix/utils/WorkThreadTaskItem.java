// Stand-in for the native video engine's jallarix.utils.WorkThreadTaskItem (the engine library is not available here): a task that a work thread runs
package jallarix.utils;

public class WorkThreadTaskItem {
    public final boolean bSync;
    public int nTaskType;
    public int nTaskResultCode;
    public Object taskParamObj;
    public String strTag;
    private boolean done;

    public WorkThreadTaskItem(boolean sync) {
        bSync = sync;
    }

    synchronized void finish() {
        done = true;
        notifyAll();
    }

    /** Waits until the work thread has run the task (at once for a task that is not synchronous). */
    public synchronized void waitDone() {
        while (bSync && !done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
