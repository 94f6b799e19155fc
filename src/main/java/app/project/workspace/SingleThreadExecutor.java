/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread that the
 * nested factory creates on demand. When the worker exits after sixty idle seconds, the factory
 * builds a fresh one with the next thread number once work arrives again. Each factory stamps its
 * threads with a pool number from a counter shared by all factories.
 */
package app.project.workspace;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SingleThreadExecutor extends ThreadPoolExecutor {
    public SingleThreadExecutor() {
        super(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(), new NamedThreadFactory(), new RejectedExecutionHandler() {
                    // Rejected tasks are silently dropped.
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                    }
                });
        // Lets the single core thread time out after the 60-second keep-alive, so an idle executor
        // holds no thread.
        allowCoreThreadTimeOut(true);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public NamedThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            this.group = (securityManager != null) ? securityManager.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
            // The static counter gives each factory its own number, so the second factory created
            // names its threads QE_Project-2-thread-1, QE_Project-2-thread-2, and so on.
            this.namePrefix = "QE_Project-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            String threadName = this.namePrefix + this.threadNumber.getAndIncrement();
        Log.d("QEProjectMgr", "newThread ------->" + threadName);
            Thread t = new Thread(this.group, r, threadName, 0L);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here to non-daemon and normal priority (5).
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != 5) {
                t.setPriority(5);
            }

            return t;
        }
    }
}
