/*
 * Provides a shared cached thread pool and a serial executor that runs tasks one after another on
 * that pool. SerialExecutor queues each task and hands the next one to the pool only when the one
 * before has finished.
 */
package com.welvitix.android.lib.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    public static final ExecutorService threadPool;
    private static final int corePoolSize;
    private static final int maxPoolSize;
    private static SerialExecutor serialExecutor;
    private static int poolSize;
    // A ThreadFactory implementation
    private final static ThreadFactory threadFactory;

    /**
     * Created on first call and then reused, so callers share one queue.
     */
    public static SerialExecutor getSerialExecutor() {
        if (serialExecutor == null)
            serialExecutor = new SerialExecutor();
        return serialExecutor;
    }

    public static class SerialExecutor implements Executor {
        final protected ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        protected Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so its finally block starts the next queued task, even when the
            // task throws.
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    }finally {
                        scheduleNext();
                    }
                }
            });
            // active is null only while nothing runs, so only a task arriving at an idle executor
            // is started here; later ones wait for the chain.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Holds the executor's lock; an empty queue sets active to null, marking the executor
         * idle.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPool.execute(active);
            }
        }
    }

    static {
        corePoolSize = Runtime.getRuntime().availableProcessors();
        maxPoolSize = corePoolSize+1;
        poolSize = (4>corePoolSize&&2<corePoolSize)?maxPoolSize:(corePoolSize+1>6?6:corePoolSize + 1);

        threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named ThreadPoolExecutor #1, #2 and so on, one number per thread
                // created.
                return new Thread(r, "ThreadPoolExecutor #" + threadNumber.getAndIncrement());
            }
        };
        // Creates threads on demand and reuses idle ones, with no upper limit on their number.
        threadPool = Executors.newCachedThreadPool(threadFactory);
    }
}
