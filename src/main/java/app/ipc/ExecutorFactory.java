package app.ipc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {

  /**
   * Create a new ExecutorService
   *
   * @param threadCount the thread count
   * @param threadFactory the thread factory
   * @param timeToLiveSeconds the time to live
   * @return The ExecutorService
   */
  ExecutorService newExecutor(int threadCount, ThreadFactory threadFactory, int timeToLiveSeconds);
}
