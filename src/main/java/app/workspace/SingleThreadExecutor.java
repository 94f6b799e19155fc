/*
 * Runs submitted tasks one at a time, in submission order, on at most one worker thread fed by an
 * unbounded deque. The worker ends after 60 idle seconds, and a new one is created when later work
 * arrives. NamedThreadFactory gives each pool a distinct number and each of its threads a running
 * number in the name.
 */
package app.workspace;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 核心线程为1
 */
public class SingleThreadExecutor extends ThreadPoolExecutor {
    public SingleThreadExecutor() {
        // Core and maximum size are both 1; with an unbounded queue, extra tasks wait instead of
        // starting threads.
        super(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(),
                new NamedThreadFactory(),
                /**
                 * 超出线程范围和队列容量的任务的处理程序，由于使用了无界队列,所以不会触发
                 */
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                    }
                });
        // Applies the 60-second keep-alive to the single core thread too; without this, the idle
        // thread would stay alive.
        allowCoreThreadTimeOut(true);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so one counter serves every factory: the first gets 1 and the second 2, giving
         * names such as QE_Project-2-thread-1.
         */
        public static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "QE_Project-" +
                    POOL_NUMBER.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            String threadName = namePrefix + threadNumber.getAndIncrement();
            // Stack size 0 requests the platform default. The checks below make each thread
            // non-daemon at normal priority, whatever it inherited from the creating thread.
            Thread t = new Thread(group, r, threadName, 0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

}
