/*
 * Provides the thread pool that runs project scan tasks, using named worker threads from its own
 * factory. The pool has four core threads, and even these may exit after sixty idle seconds. Work
 * waits in an unbounded deque. ThreadPoolExecutor adds threads beyond the core size only when the
 * queue refuses a task, so with this queue at most four threads run. Rejected tasks go to a
 * handler that does nothing with them.
 */
package app.project;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanThreadPool extends ThreadPoolExecutor {

    public ScanThreadPool() {
        super(4, 6, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                new ScanThreadFactory(), new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                    }
                });
        allowCoreThreadTimeOut(true);
    }


    public static class ScanThreadFactory implements ThreadFactory {

        /**
         * This counter is shared by all factories, so each pool gets its own number in its thread
         * names: "QE_Scan-1-thread-1" for the first pool, then "QE_Scan-2-thread-1" for the next.
         */
        public static final AtomicInteger POOL_COUNTER = new AtomicInteger(1);

        public final AtomicInteger threadCounter;
        public final String namePrefix;
        public final ThreadGroup group;

        public ScanThreadFactory() {
            threadCounter = new AtomicInteger(1);
            SecurityManager s = System.getSecurityManager();
            group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();

            int count = POOL_COUNTER.getAndIncrement();
            namePrefix = "QE_Scan" + "-" + count + "-thread-";

        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            String name = namePrefix + threadCounter.getAndIncrement();
            Log.d("QEProjectMgr", "newThread ------->" + name);
            Thread thread = new Thread(group, r, name);
            // New threads take their daemon status and priority from the thread that creates them,
            // so both are reset here to non-daemon and normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
