package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An executor for executing tasks in dedicated thread pools.
 */

public class TaskExecutor implements Executor {

    /**
     * The tag passed to the constructor is appended to this prefix.
     */
    public String logTag = "TaskExecutor.";
    public boolean initialized = false;
    /**
     * Read and incremented only inside synchronized dispatch.
     */
    public int nextTaskId = 1;
    /**
     * Guards pendingTasks and the activeCount updates; separate from the object monitor so
     * listeners running in pool threads never wait on dispatch or shutdown.
     */
    public final Object lock = new Object();

    public ThreadPoolExecutor executor = null;
    public AtomicInteger activeCount;
    public TaskListener listener;
    public int totalThreads;
    /** List of tasks. This is maintained so that we can iterate over and clear them later on. */
    public List<Task> pendingTasks;
    /**
     * If true, dispatch task => if active count >= total count, throw RejectedExecutionException
     */
    public boolean rejectWhenBusy;

    /**
     * Constructor with customized tag
     * @param tag customized tag for logging
     */
    public TaskExecutor(String tag) {
        this.logTag += tag;
    }

    /**
     * Simple name & runnable as a task, can be executed directly by thread pool
     */
    public static class Task implements Runnable {
        public Runnable runnable;
        public String name;
        public int taskId;
        public String tag;
        public TaskListener listener;

        public Task() {}

        /**
         * the assignment of runnable & name indicate a name required usage
         */
        public Task(String name, Runnable runnable) {
            this.name = name;
            this.runnable = runnable;
        }

        public Task(Runnable r) {
            runnable = r;
        }

        public Task(String name) {
            this.name = name;
        }

        public static void assignTaskId(Task task, int taskId) {
            task.setTaskId(taskId);
        }

        public static void assignTag(Task task, String tag) {
            task.setTag(tag);
        }

        public static void assignListener(Task task, TaskListener listener) {
            task.setListener(listener);
        }

        public static int taskIdOf(Task task) {
            return task.getTaskId();
        }

        public final int getTaskId() {
            return taskId;
        }

        /**
         * Also used to name the trace started in run.
         */
        public String getSuffix() {
            return (name == null) ? "" : "_" + name;
        }

        public void onCompleted() {}

        public final void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public final void setTag(String tag) {
            this.tag = tag;
        }

        public final void setListener(TaskListener listener) {
            this.listener = listener;
        }

        public void invokeRunnable() {
            doRun();
        }

        /** The task's work: its runnable, unless a subclass does other work. */
        public void doRun() {
            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public void run() {
            // onComplete runs in the finally block even when the runnable throws, so activeCount
            // is always decremented once for each onStart.
            String taskId = ThreadUtils.beginTask("#" + this.taskId + getSuffix());
            try {
                try {
                    if (listener != null) {
                        listener.onStart(this);
                    }
                    invokeRunnable();
                } catch (Exception e) {
                    Log.errorWithError(tag, "Exception when executing task with ID :" + this.taskId,
                            e);
                    if (listener != null) {
                        // The error code is always 0 here.
                        listener.onError(this, 0);
                    }
                }
            } finally {
                try {
                    if (listener != null) {
                        listener.onComplete(this);
                    }
                } catch (Exception e) {
                    Log.errorWithError(tag, "Exception when completing task with ID :" + this.taskId,
                            e);
                }
                // Ends the trace under the id returned by beginTask.
                ThreadUtils.endTask(getSuffix(), taskId);
            }
        }
    }

    /**
     * an adapter implementation for {@link TaskListener}. The listener will take charge of post
     * execution action.
     */
    public class DefaultTaskListener implements TaskListener {

        public DefaultTaskListener() {}

        @Override
        public void onError(Task task, int errorCode) {
            Log.error(logTag, "Error executing task :" + Task.taskIdOf(task) + ". Error Code :"
                    + errorCode);
        }

        @Override
        public void onStart(Task task) {
            // Counting starts when the task runs, not when it is queued, so queued tasks do not
            // count toward rejectWhenBusy.
            addTask(task);
        }

        @Override
        public void onComplete(Task task) {
            removeTask(task);
        }
    }

    /**
     * A callback listener for listening on the necessary task events. Clients can use this to
     * implement tasks during task events.
     */
    public interface TaskListener {
        void onStart(Task task);
        void onComplete(Task task);
        void onError(Task task, int errorCode);
    }

    /**
     * After shutdown clears pendingTasks the count is left unchanged, keeping increments and
     * decrements paired.
     */
    public final void addTask(Task task) {
        synchronized (lock) {
            if (pendingTasks != null) {
                activeCount.incrementAndGet();
                pendingTasks.add(task);
            } else {
                Log.debug(
                        logTag,
                        "Executor shutdown already. Could not execute task: " + Task.taskIdOf(task)
                                + ". #Threads in use :" + activeCount + ". #Total threads :"
                                + totalThreads);
            }
        }
    }

    /**
     * Create a new thread pool for task executor.
     *
     * @param totalThreads Total number of threads that this pool can contain.
     * @return A thread pool instance.
     */
    public final ThreadPoolExecutor createThreadPool(int totalThreads) {
        final TimeUnit sixtySeconds = TimeUnit.SECONDS;
        // Fixed-size pool with an unbounded queue; allowing core threads to time out lets idle
        // threads exit after 60 seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(totalThreads, totalThreads, 60,
                sixtySeconds, new LinkedBlockingQueue<Runnable>(),
                new ThreadUtils.NamedThreadFactory(this.logTag));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     *  common executing protocol for tasks
     */
    @Override
    public synchronized void execute(Runnable r) {
        dispatch(new Task(r));
    }

    /**
     *  unify execution entrance for all execute functions
     */
    public synchronized void dispatch(Task task) {
        if (!initialized) {
            throw new IllegalStateException("Task Executor not initialized");
        }

        synchronized (lock) {
            // Only running tasks are counted, so several dispatches in a row can pass before any
            // of them starts.
            if (rejectWhenBusy && (activeCount.get() >= totalThreads)) {
                throw new RejectedExecutionException("No free threads for execution. #Threads in use :"
                        + activeCount.get() + ". #Total threads :" + totalThreads);
            }
        }

        // Ids start at 1 and are unique per initialization only as long as the int does not
        // overflow.
        Task.assignTaskId(task, nextTaskId++);
        Task.assignListener(task, listener);
        Task.assignTag(task, logTag);

        Log.debug(logTag, "Setting up task# " + Task.taskIdOf(task) + " to execute. #Threads in use :"
                + activeCount.get() + ". #Total threads :" + totalThreads);

        executor.execute(task);
    }

    /**
     * Execute runnable with scope name. Same logic as common execute protocol, but with a name passed to
     * use in trace name.
     */
    public synchronized void executeNamed(String name, Runnable r) {
        dispatch(new Task(name, r));
    }

    /**
     * Returns the number of actively running tasks at this moment.
     */
    public synchronized int getActiveCount() {
        return activeCount.get();
    }

    /**
     * Initialize with the number of threads defined in the params. {@linkplain #shutdown(long, long)} must be called to
     * shutdown the executor.
     */
    public synchronized void initialize(int threads) {
        // Uses an internally created pool with rejection disabled.
        initializeWith(threads, null, false);
    }

    /**
     * Initialize the executor
     */
    public synchronized void initializeWith(int totalThreads, ThreadPoolExecutor customizedPool, boolean rejectWhenBusy) {
        // A second call keeps the first settings, including the thread count and pool.
        if (initialized) {
            Log.debug(logTag, "Task Executor already initialized. Skipping initialization");
            return;
        }

        if (customizedPool != null) {
            executor = customizedPool;
        } else {
            executor = createThreadPool(totalThreads);
        }
        // With a custom pool, totalThreads is used only for the rejectWhenBusy check and logging.
        this.totalThreads = totalThreads;
        synchronized (lock) {
            pendingTasks = new ArrayList<Task>();
            activeCount = new AtomicInteger(0);
        }
        listener = new DefaultTaskListener();
        initialized = true;

        // customized parameter for task executor
        this.rejectWhenBusy = rejectWhenBusy;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Remove the task from the pending list and decrement the active counter
     */
    public final void removeTask(Task task) {
        // Has no effect on the count once shutdown has cleared pendingTasks.
        synchronized (lock) {
            if (pendingTasks != null) {
                activeCount.decrementAndGet();
                pendingTasks.remove(task);
            } else {
                Log.debug(logTag, "Executor shutdown already. Not removing task : "
                        + Task.taskIdOf(task) + ". #Threads in use :" + activeCount
                        + ". #Total threads :" + totalThreads);
            }
        }
    }

    /**
     * Shutdown the executor. This happens in two steps, first the executor is shut down and given interval1 to
     * terminate. If it has not terminated by then, all pending tasks are notified and the rest of interval2 is waited.
     *
     * @param interval1 Number of milliseconds to wait for executor to shutdown gracefully.
     * @param interval2 Total number of milliseconds to wait for the executor to terminate.
     */
    public synchronized void shutdown(long interval1, long interval2) {
        // Returns without resetting initialized when the executor is null or already shut down.
        if (executor == null || executor.isShutdown()) {
            Log.info(logTag, "Executor Service was already shutdown");
            return;
        }
        executor.shutdown();
        if (interval1 > 0) {
            try {
                executor.awaitTermination(interval1, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.warningWithError(logTag, "Interrupted waiting for Server termination", e);
                Thread.currentThread().interrupt();
            }
        }
        // Pending tasks receive onCompleted only when the executor is still running after
        // interval1.
        if (!executor.isTerminated()) {
            // Notify all pending tasks and drop the list
            synchronized (lock) {
                if (pendingTasks != null && !pendingTasks.isEmpty()) {
                    for (Task t : pendingTasks) {
                        t.onCompleted();
                    }
                }
                // Nulling the list makes later addTask and removeTask calls only log.
                pendingTasks = null;
            }
            // interval2 is the total wait, e.g. 1000 and 3000 wait up to 1000 ms, then up to 2000
            // ms more.
            interval2 -= interval1;
            if (interval2 > 0 && !Thread.currentThread().isInterrupted()) {
                try {
                    executor.awaitTermination(interval2, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.warningWithError(logTag, "Interrupted waiting for Server termination", e);
                    Thread.currentThread().interrupt();
                }
            }
        }
        // allows re-using this object by resetting it.
        executor = null;
        // The object can then be initialized again with new settings.
        initialized = false;
    }
}
