package app.ipc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DefaultExecutorFactory implements ExecutorFactory {

  @Override
  public final ExecutorService newExecutor(
      int threadCount, ThreadFactory threadFactory, int timeToLiveSeconds) {
    final ThreadPoolExecutor executor =
        new ThreadPoolExecutor(
            // the number of threads to keep in the pool, even if they are idle
            threadCount,
            // the maximum number of threads to allow in the pool
            threadCount,
            // the maximum time that excess idle threads will wait for new tasks before
            // terminating
            timeToLiveSeconds,
            // the time unit for the keepAliveTime argument
            TimeUnit.SECONDS,
            // the queue to use for holding tasks before they are executed
            new LinkedBlockingQueue<Runnable>(),
            // the factory to use when the executor creates a new thread
            threadFactory);
    // Lets even core threads exit once idle for the time to live, so an unused pool holds no threads.
    executor.allowCoreThreadTimeOut(true);
    // Wrapping hides the ThreadPoolExecutor so callers cannot resize or reconfigure it.
    return Executors.unconfigurableExecutorService(executor);
  }
}
