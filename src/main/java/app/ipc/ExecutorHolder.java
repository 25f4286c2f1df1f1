package app.ipc;

public abstract class ExecutorHolder {

  public static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();

  /**
   * volatile so a replacement factory is seen by every thread without locking.
   */
  public static volatile ExecutorFactory factory = defaultFactory;

  /**
   * Get the currently-registered ExecutorFactory.
   *
   * @return the ExecutorFactory
   */
  public static ExecutorFactory getFactory() {
    return factory;
  }

}
