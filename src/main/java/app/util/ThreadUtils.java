/*
 * Runs the program's tasks on two shared executors: a cached worker pool, and a single-thread
 * scheduled "main thread" pool. Their threads come from NamedThreadFactory and are placed in one
 * common thread group. Each submitted task is wrapped so that it first records, as a timer metric,
 * how long it waited beyond its planned delay. The wrapper then appends the task name to the
 * thread's name for the duration of the run and restores it afterwards. dumpThreads and
 * threadDumpTask log every thread, split into this group and the rest.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadUtils {

    /**
     * Declared before the pools, so static initialization sets it before any factory can place
     * threads in it.
     */
    public static final ThreadGroup threadGroup = new ThreadGroup("WPThreadGroup");
    public static ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public static String describeThread(Thread thread) {
        StringBuilder sb = new StringBuilder();
        sb.append("Thread:");
        sb.append(thread.getName());
        sb.append(" ");
        if (thread.isDaemon()) {
            sb.append("Daemon");
            sb.append(" ");
        }
        sb.append("Status:");
        sb.append(thread.getState().name());

        // The queue size is added only for threads whose name contains the prefix given to the
        // main pool at its creation.
        if (thread.getName().indexOf("CalbeDorMainThread") != -1
                && mainThreadPool instanceof ScheduledThreadPoolExecutor) {
            sb.append(" Queue Size:");
            sb.append(((ScheduledThreadPoolExecutor)mainThreadPool).getQueue().size());
        }

        return sb.toString();
    }


    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each factory gets a distinct number, while threadCount
         * counts from 0 for each factory. For example, a first factory made with "WPWorker" names
         * its threads WP_1_WPWorker_0, WP_1_WPWorker_1, and so on.
         */
        public static final AtomicInteger factoryCount = new AtomicInteger(0);
        public final AtomicInteger threadCount = new AtomicInteger(0);
        public final String namePrefix;

        public NamedThreadFactory(String pNamePrefix) {
            namePrefix = "WP_" + factoryCount.incrementAndGet() + "_" + pNamePrefix + "_";
        }
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(ThreadUtils.getThreadGroup(), r, namePrefix + threadCount.getAndIncrement());
            return thread;
        }
    }

    /**
     * Restores the name that beginTask returned; with a null taskName the name was never changed,
     * and the reset is a no-op.
     */
    public static void endTask(final String taskName, final String previousThreadName) {
        Thread t = Thread.currentThread();

        if (taskName != null) {
            Log.debug( "ThreadUtils", "End " + t.getName()+ " isInterrupted=" + t.isInterrupted());
        }

        Thread.currentThread().setName(previousThreadName);
    }

    /**
     * The returned name must be passed to endTask, in a finally block, or pooled threads keep
     * accumulating task suffixes.
     */
    public static String beginTask(final String taskName) {
        final String previousName = Thread.currentThread().getName();

        if (taskName != null) {
            Thread.currentThread().setName(previousName + "(" + taskName + ")");
            Log.debug("ThreadUtils", "Start " + Thread.currentThread().getName());
        }
        return previousName;
    }

    /**
     * Offsets are in milliseconds, while times are in microseconds, so offsets are converted
     * before the planned delay is removed.
     */
    public static Runnable wrapTimedRunnable(final String taskName,
                                             final Runnable r,
                                             final String metricName,
                                             final long    initialOffset,
                                             final long    repeatOffset) {
        return new Runnable() {
            // Captured when the wrapper is created, that is, at scheduling time, in microseconds.
            public long startTime = System.nanoTime() / 1000L;
            public long offset = initialOffset;

            @Override
            public void run() {
                // Wait time in microseconds, with the planned delay converted from milliseconds.
                // For example, initialOffset 500 ms and a start 520 ms after creation give 520000
                // − 500000 = 20000 µs.
                long timeToRun = (System.nanoTime() / 1000L - startTime - offset * 1000L);
                Log.metric(null, metricName, Log.LogHandler.MetricType.ADD_TIMER, timeToRun);
                String previousName = beginTask(taskName);
                try {
                    r.run();
                } finally {
                    endTask(taskName, previousName);
                    // Reset after each run because scheduleWithFixedDelay counts the next delay
                    // from the end of this run.
                    startTime = System.nanoTime() / 1000L; // pick again to be as accurate as possible
                    offset = repeatOffset; // later runs subtract the repeat offset instead of the initial one
                }
            }
        };
    }

    public static Callable wrapTimedCallable(final String taskName,final Callable c, final String metricName, final long initialOffset) {
        return new Callable() {
            public long startTime = System.nanoTime() / 1000L;

            @Override
            public Object call() throws Exception {
                // submitCallable passes 0, so the recorded value there is the whole wait from
                // wrapping to the start of the call.
                long timeToRun = (System.nanoTime() / 1000L - startTime - initialOffset);
                Log.metric(null, metricName, Log.LogHandler.MetricType.ADD_TIMER, timeToRun);
                String previousName = ThreadUtils.beginTask(taskName);
                try {
                    return c.call();
                } finally {
                    endTask(taskName, previousName);
                }
            }
        };
    }

    public static void dumpThreads() {

        int myCount = threadGroup.activeCount();
        // The parent group is enumerated recursively, so threads outside this group, including
        // sibling groups, are counted too.
        ThreadGroup group = threadGroup.getParent();

        // Sized from an estimate; enumerate fills only the slots it has threads for, and leftover
        // slots stay null.
        Thread[] threads = new Thread[group.activeCount()]; // create new array to dump threads into

        List<String> myNames = new ArrayList<String>(myCount);
        List<String> otherNames = new ArrayList<String>(threads.length - myCount);

        group.enumerate(threads, true);
        int clingCount = 0;
        for (int i = 0; i < threads.length; i++) {
            Thread t = threads[i];
            // A null slot, or a thread that ended since enumerate and so has no group, is skipped.
            ThreadGroup threadsGroup = t != null ? t.getThreadGroup() : null;
            if (threadsGroup == null) {
                continue;
            }
            // Threads in this group, in any of its subgroups, or in a group named "WPThreads" are
            // listed first; all others are listed after the separator.
            if ( !threadGroup.equals(threadsGroup) &&
                    !threadGroup.parentOf(threadsGroup) &&
                    !"WPThreads".equals(threadsGroup.getName())) {

                otherNames.add(describeThread(t));

                // A thread that carries this factory's "WP_" prefix but sits outside the group
                // also gets its group name logged.
                if (t.getName().startsWith("WP_")) {
                    ThreadGroup tg = t.getThreadGroup();
                    otherNames.add("  Above thread group:" + (tg != null ? tg.getName() : "noGroup"));
                }
            } else {
                myNames.add(describeThread(t));
            }
            if (t.getName().contains("cling")) {
                clingCount++;
            }

        }

        Log.debug( "ThreadUtils", "Thread dump of " + myCount + " threads for " + threadGroup.getName()
                + " and " + clingCount + " cling threads out of total:" + threads.length);
        // Only this group's list is sorted; the other list keeps enumeration order.
        Collections.sort(myNames);
        for (String name : myNames) {
            Log.debug( "ThreadUtils", name);
        }
        Log.debug( "ThreadUtils", "=======================");
        for (String name : otherNames) {
            Log.debug( "ThreadUtils", name);
        }
    }

    public static final Runnable threadDumpTask = new Runnable() {
        @Override
        public void run() {
            Log.debug( "ThreadUtils", "***** Thread Dump Start *****");
            dumpThreads();
            Log.debug( "ThreadUtils", "***** Thread Dump End *****");
        }
    };


    public static final ExecutorService workerPool = createCachedPool("WPWorker");
    /**
     * Has a single thread, so tasks posted or scheduled here never run concurrently with each
     * other.
     */
    public static final ScheduledExecutorService mainThreadPool = createScheduledPool("CalbeDorMainThread", 1);

    public static ThreadGroup getPoolThreadGroup() {
        return threadGroup;
    }
    public static ExecutorService createCachedPool(String threadNamePrefix) {
        return Executors.newCachedThreadPool(new NamedThreadFactory(threadNamePrefix));
    }

    public static ScheduledExecutorService createScheduledPool(String threadNamePrefix, int poolSize) {
        return Executors.newScheduledThreadPool(poolSize, new NamedThreadFactory(threadNamePrefix));
    }

    public static ExecutorService createSinglePool(String threadNamePrefix) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(threadNamePrefix));
    }

    public static void scheduleMainThreadTask(final String taskName,
                                               final Runnable command,
                                               final long initialDelayMillis,
                                               final long delayMillis) {
        final Runnable wrapped = wrapTimedRunnable(taskName,
                                                   command,
                                                   "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_",
                                                    initialDelayMillis,
                                                     delayMillis);

        // Each run starts delayMillis after the previous one ends; the wrapper gets the same
        // offsets so that the measured lateness excludes the planned delay.
        mainThreadPool.scheduleWithFixedDelay(wrapped, initialDelayMillis, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postToMainThread(final String taskName, Runnable command) {
        // Both offsets are 0 because the task is meant to run as soon as the single thread is
        // free.
        final Runnable wrapped = wrapTimedRunnable(taskName, command, "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", 0L, 0L);
        mainThreadPool.execute(wrapped);
    }

    public static void execute(final Runnable command) {
        // Tasks submitted without a name get a fixed placeholder in the thread name.
        executeNamed("TagUnset", command);
    }

    public static void executeNamed(final String taskName, final Runnable command) {
        final Runnable wrapped = wrapTimedRunnable(taskName,
                                                    command,
                                                    "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_",
                                                     0L, 0L);
        workerPool.execute(wrapped);
    }

    public static Future submitCallable(final String taskName, final Callable command) {
        final Callable wrapped = wrapTimedCallable(taskName,
                                                    command,
                                                    "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_",
                                                     0L);
        // The returned Future yields the callable's result, or throws its exception wrapped in an
        // ExecutionException.
        return workerPool.submit(wrapped);
    }
}
